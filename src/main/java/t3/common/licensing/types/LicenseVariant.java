package t3.common.licensing.types;

/**
 * Marks the licences that come with signing in (an account or Access Manager licence), which the
 * licence dialog treats differently from a key or a trial.
 */
public interface LicenseVariant {
}
