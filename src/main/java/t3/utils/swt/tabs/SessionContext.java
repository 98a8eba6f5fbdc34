package t3.utils.swt.tabs;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.SashLayout;

/**
 * The main window's tab area, made in the window's split next to the connection tree. Besides
 * its tab folder it can close all tabs, reload their contents and block input while the window
 * is busy.
 */
public final class SessionContext extends ConnectionTab {

    private SessionContext(Composite parent) {
        super(parent, SWT.BORDER | SWT.CLOSE);
    }

    /**
     * Makes the tab area in the split. The consumer sets up tab folders in shells of their own
     * (each its own menu); the main area's shell and menu are the window's own, and this context
     * opens no folder in another shell.
     */
    public static SessionContext create(SashLayout sash, Consumer<ClientHandle> onClient) {
        return new SessionContext(sash);
    }

    /** The folder new tab contents are created in. */
    public ClientHandle newClientHandle() {
        return this;
    }

    public ClientHandle getActiveHandle() {
        return this;
    }

    public ClientHandle getActiveTabFolder() {
        return this;
    }

    public ClientHandle getRootTab() {
        return this;
    }

    /** The control the tab area is shown in. */
    public ClientHandle getContainer() {
        return this;
    }

    public ClientHandle getSelectedFolder() {
        return this;
    }

    /** A new tab in the folder, not yet selected. */
    public AppTabItem addTabItem(ClientHandle folder) {
        return createTabItem(folder, false);
    }

    public AppTabItem addTabItem(ClientHandle folder, boolean select) {
        return createTabItem(folder, select);
    }

    /**
     * Closes the editors beside the main window: the shells holding tab folders of their own,
     * with their tabs. The main area's tabs stay (the start reloads them after calling this).
     */
    public void closeAllTabs() {
        for (Shell shell : getDisplay().getShells()) {
            if (shell != getShell() && Arrays.stream(shell.getChildren()).anyMatch(ClientHandle.class::isInstance)) {
                shell.close();
            }
        }
    }

    /** Lays out and repaints the tabs that work on a connection, after the connections changed. */
    public void reloadAll() {
        for (AppTabItem item : getTabItems()) {
            TabContentComposite content = item.getContent();
            if (content instanceof ConnectionPanel) {
                ((ConnectionPanel) content).refreshTab();
            }
        }
    }

    /**
     * Enables or disables input to the tabs; with the tab bar flag false only the contents are
     * blocked, and the user can still switch tabs.
     */
    public void setEnabled(boolean enabled, boolean tabBarToo) {
        if (tabBarToo) {
            setEnabled(enabled);
            return;
        }
        for (AppTabItem item : getTabItems()) {
            if (item.getControl() != null && !item.getControl().isDisposed()) {
                item.getControl().setEnabled(enabled);
            }
        }
    }
}
