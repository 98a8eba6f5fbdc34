package t3.utils.gui.dialogs.proxy;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preferences dialog on its network proxy page.
 */
public final class ProxySettings {

    private ProxySettings() {
    }

    public static int open(Shell shell) {
        return t3.utils.gui.dialogs.preferences.ProxySettings.openProxyPage(shell);
    }
}
