package t3.utils.crypto.credentials;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.CryptoProvider;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Opens the key store that protects the stored credentials as soon as the main shell exists, so
 * a key store that cannot be read is reported once, over the main window, before any connection
 * needs a password; later failures would otherwise surface in the middle of a connect.
 */
public final class CredentialsManager {

    private CredentialsManager() {
    }

    /**
     * Opens the key store; a failure is shown over the given shell.
     */
    public static void attach(Shell mainShell) {
        try {
            CryptoProvider provider = CryptoProvider.getCurrent();
            Logger.debug("Credential key store opened ({0})", provider.getKeyStoreType());
        } catch (RuntimeException e) {
            Logger.error(e, "Could not open the credential key store");
            MessageDialogs.showError(mainShell, "Stored Credentials",
                    "The key store of the stored passwords could not be opened. Connections that need a stored password will ask for it.",
                    e);
        }
    }
}
