/*
 * Severity levels for banner messages, which LicenseBanner maps to ArrayValue constants.
 */
package t3.utils.gui.licensing.ui;

enum Severity
{
    INFO,
    WARNING,
    ERROR
}
