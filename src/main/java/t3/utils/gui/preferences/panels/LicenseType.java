/*
 * Lists the two license kinds: commercial and non-commercial users.
 */
package t3.utils.gui.preferences.panels;

public enum LicenseType {
    CommercialLicenseUser,
    NonCommercialLicenseUser;
}
