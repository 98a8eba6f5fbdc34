package t3.common.license;

/**
 * Marks the licences that were bought for or assigned to the user (a registered key, an account
 * licence or an Access Manager licence), as opposed to a trial, the free licence or none. Support
 * requests use it to tell licensed users from others.
 */
public interface StandardLicense extends LicenseEdition {
}
