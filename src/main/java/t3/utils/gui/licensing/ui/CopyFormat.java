package t3.utils.gui.licensing.ui;

/**
 * A notice on a licence card, such as an approaching expiry.
 */
final class CopyFormat {
    final String text;
    final Severity severity;

    CopyFormat(String text, Severity severity) {
        this.text = text;
        this.severity = severity;
    }
}
