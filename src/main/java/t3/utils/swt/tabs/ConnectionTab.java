package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection2;
import t3.utils.TabSnapshot;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.swt.WidgetUtils;
import t3.utils.tabs.folder.TabFolderPanel;
import t3.utils.widgets.tabs.SessionRestorer;

/**
 * The tab area of a window: one folder whose tabs hold the documents, editors and tools the
 * user opened. Each window has one; they are all known here, so code can find the tab area of
 * a shell or go over all of them.
 *
 * A tab is made with createItem/createTabItem (its content is then created with the folder,
 * getClientHandle(), as parent and set as the item's control), and shown with addItem/showTab,
 * which selects it.
 */
public class ConnectionTab extends TabFolderPanel {

    private static final List<ConnectionTab> INSTANCES = new ArrayList<>();

    public ConnectionTab(Composite parent, int style) {
        super(parent, style);
        setSimple(false);
        setTabHeight(WidgetUtils.scaleHeight(24));
        WidgetUtils.styleTabFolder(this);
        synchronized (INSTANCES) {
            INSTANCES.add(this);
        }
        addDisposeListener(e -> {
            synchronized (INSTANCES) {
                INSTANCES.remove(this);
            }
        });
        addListener(SWT.MenuDetect, new TabMenuListener(this, this));
        addListener(SWT.Selection, e -> activateSelected());
    }

    // ---------------------------------------------------------------- all tab areas

    public static Collection<ConnectionTab> getAll() {
        synchronized (INSTANCES) {
            return Collections.unmodifiableList(new ArrayList<>(INSTANCES));
        }
    }

    public static Collection<ConnectionTab> getAllInstances() {
        return getAll();
    }

    public static Collection<ConnectionTab> getAllTabs() {
        return getAll();
    }

    /** The tab area shown in the shell, or null. */
    public static ConnectionTab forShell(Shell shell) {
        for (ConnectionTab tab : getAll()) {
            if (!tab.isDisposed() && tab.getShell() == shell) {
                return tab;
            }
        }
        return null;
    }

    public static ConnectionTab findByShell(Shell shell) {
        return forShell(shell);
    }

    public static ConnectionTab findForShell(Shell shell) {
        return forShell(shell);
    }

    /** Lays out and repaints every tab's content, after a change of fonts, colours or editors. */
    public static void refreshAll() {
        for (ConnectionTab tab : getAll()) {
            if (tab.isDisposed()) {
                continue;
            }
            for (AppTabItem item : tab.getTabItems()) {
                TabContentComposite content = item.getContent();
                if (content != null && !content.isDisposed()) {
                    content.layout(true, true);
                    content.redraw();
                }
            }
        }
    }

    // ---------------------------------------------------------------- this tab area

    @Override
    public ConnectionTab getConnectionTab() {
        return this;
    }

    /** The folder new tab contents are created in. */
    public ClientHandle getClientHandle() {
        return this;
    }

    public ClientHandle getHandle() {
        return this;
    }

    /** The folder new tab contents are created in. */
    public ClientHandle getActiveClient() {
        return this;
    }

    public AppTabItem getActiveItem() {
        return getSelectedItem();
    }

    public AppTabItem getSelectedTab() {
        return getSelectedItem();
    }

    // ---------------------------------------------------------------- making and showing tabs

    /** A new tab at the end of the folder; it is selected now when asked, else when shown. */
    public AppTabItem createTabItem(ClientHandle folder, int index, boolean select) {
        int count = folder.getItemCount();
        AppTabItem item = index < 0 || index > count ? new AppTabItem(folder, SWT.NONE)
                : new AppTabItem(folder, SWT.NONE, index);
        if (select) {
            showTab(item);
        }
        return item;
    }

    public AppTabItem createTabItem(ClientHandle folder, boolean select) {
        return createTabItem(folder, -1, select);
    }

    public AppTabItem createTabItem(ClientHandle folder) {
        return createTabItem(folder, -1, false);
    }

    public AppTabItem createItem(ClientHandle folder, boolean select) {
        return createTabItem(folder, -1, select);
    }

    public AppTabItem createItem(ClientHandle folder) {
        return createTabItem(folder, -1, false);
    }

    public AppTabItem createTab(ClientHandle folder, boolean select) {
        return createTabItem(folder, -1, select);
    }

    public AppTabItem createExportTabItem(ClientHandle folder) {
        return createTabItem(folder, -1, false);
    }

    public AppTabItem insertItem(ClientHandle folder, int index, boolean select) {
        return createTabItem(folder, index, select);
    }

    public AppTabItem appendItem(ClientHandle folder, boolean select) {
        return createTabItem(folder, -1, select);
    }

    /** Selects the tab and tells its content it is active. */
    public void showTab(AppTabItem item) {
        if (item == null || item.isDisposed()) {
            return;
        }
        item.getParent().setSelection(item);
        activateSelected();
    }

    public void showTabItem(AppTabItem item) {
        showTab(item);
    }

    public void showItem(AppTabItem item) {
        showTab(item);
    }

    public void addItem(AppTabItem item) {
        showTab(item);
    }

    public void addTabItem(AppTabItem item) {
        showTab(item);
    }

    /** Selects the tab that shows the content. */
    public void select(TabContentComposite content) {
        showTab(findItem(content));
    }

    private void activateSelected() {
        AppTabItem item = getSelectedItem();
        if (item != null && item.getContent() != null) {
            item.getContent().onActivated();
        }
        Event event = new Event();
        event.item = item;
        notifyListeners(SWT.Activate, event);
    }

    // ---------------------------------------------------------------- finding tabs

    public AppTabItem[] getTabs() {
        return getTabItems();
    }

    public int getTabCount() {
        return getItemCount();
    }

    public AppTabItem getSelectedTabItem() {
        return getSelectedItem();
    }

    public AppTabItem getOwnedTab() {
        return getSelectedItem();
    }

    public AppTabItem findItem(TabContentComposite content) {
        return findTab(content);
    }

    public TabContentComposite getActiveContent() {
        AppTabItem item = getSelectedItem();
        return item == null ? null : item.getContent();
    }

    public TabContentComposite getContent() {
        return getActiveContent();
    }

    /** The selected tab's content when it is of the class (the callers act on the active tab), or null. */
    public <T> T findContent(Class<T> type) {
        AppTabItem item = getSelectedItem();
        return item != null && type.isInstance(item.getControl()) ? type.cast(item.getControl()) : null;
    }

    /** The connection of the selected tab, or null when it has none. */
    public Connection2 getConnection() {
        TabContentComposite content = getActiveContent();
        return content instanceof ConnectionPanel ? ((ConnectionPanel) content).getConnection() : null;
    }

    /** A window's tab area can always be undocked into a window of its own. */
    public boolean canUndock() {
        return true;
    }

    /**
     * The saved state of the tab's content (its descriptor map with the tab title), to rebuild
     * the tab later; empty when the content saves nothing.
     */
    public Map<String, Object> saveState(AppTabItem item, boolean withTitle) {
        Map<String, Object> state = new LinkedHashMap<>();
        TabContentComposite content = item.getContent();
        BaseTabDescriptor descriptor = content == null ? null : content.getStateDescriptor();
        if (descriptor != null) {
            state.putAll(descriptor.toMap());
        }
        if (withTitle) {
            state.put("title", item.getLabel());
        }
        return state;
    }

    /**
     * Creates a tab again, in the given folder, from the state saveState gave; it is shown when
     * select is set. Null when its content cannot be rebuilt.
     */
    @SuppressWarnings("unchecked")
    public AppTabItem restoreState(ClientHandle folder, TabSnapshot snapshot, boolean select) {
        AppTabItem item = SessionRestorer.restoreTab(this, folder, (Map<String, Object>) snapshot.toMap());
        if (item != null && select) {
            showTab(item);
        }
        return item;
    }
}
