package t3.utils.gui.licensing.ui;

/**
 * What a licence card shows: title, details text (may hold links), an optional button, whether
 * the licence is the active one, and an optional notice.
 */
public final class EncryptedSecret {
    final String title;
    final String details;
    final Command action;
    final boolean active;
    final CopyFormat message;

    EncryptedSecret(String title, String details, Command action, boolean active, CopyFormat message) {
        this.title = title;
        this.details = details;
        this.action = action;
        this.active = active;
        this.message = message;
    }
}
