package t3.utils.gui.dialogs.tools;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preferences dialog on its network proxy page, for example from the activation
 * wizard when the licence server cannot be reached.
 */
public final class ProxySettings {

    private ProxySettings() {
    }

    public static int show(Shell shell) {
        return t3.utils.gui.dialogs.preferences.ProxySettings.openProxyPage(shell);
    }
}
