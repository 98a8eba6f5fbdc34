package t3.utils.widgets.tabs;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.session.SessionState;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;

/**
 * Reopens the tabs of the last session in the main window's tab area, in their saved order.
 * A tab whose content cannot be rebuilt (its feature is gone, its descriptor damaged) is left
 * out and logged, so one bad tab does not stop the others.
 */
public final class SessionRestorer {

    private SessionRestorer() {
    }

    /**
     * @param context the tab area the tabs go into
     * @param onClient sets up a tab folder in a shell of its own (its shell's menu); the tabs
     *        restored here all go into the context's folder, in the main window
     */
    public static void restore(SessionContext context, Consumer<ClientHandle> onClient) {
        ClientHandle folder = context.getActiveClient();
        AppTabItem first = null;
        for (Map<String, Object> saved : SessionState.getInstance().getSavedTabs()) {
            AppTabItem item = restoreTab(context, folder, saved);
            first = first == null ? item : first;
        }
        // The tabs are made unselected; the first one is shown, so the tab area is not blank.
        if (first != null && folder.getSelectionIndex() < 0) {
            context.showTab(first);
        }
    }

    /**
     * Creates one tab again in the folder from the state the tab area saved of it; null (and
     * logged) when its content cannot be rebuilt.
     */
    public static AppTabItem restoreTab(ConnectionTab context, ClientHandle folder, Map<String, Object> saved) {
        BaseTabDescriptor descriptor = SessionState.rebuild(saved);
        if (descriptor == null) {
            return null;
        }
        AppTabItem item = context.createTabItem(folder, false);
        Object title = saved.get("title");
        StateStore store = new StateStore("parent", folder, "appWindow", AppWindow.getInstance(), "tabItem",
                item, "shell", folder.getShell(), "text", title);
        try {
            TabLayoutData content = descriptor.create(store);
            if (content instanceof Control) {
                item.setShowClose(true);
                if (title != null) {
                    item.setText(title.toString());
                }
                item.setControl((Control) content);
                return item;
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not restore the tab {0}", title);
        }
        item.dispose();
        return null;
    }
}
