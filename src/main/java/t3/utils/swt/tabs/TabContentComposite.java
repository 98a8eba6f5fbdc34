package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.AppWindow;
import t3.utils.HelpUtils;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.PropertyMap;
import t3.utils.layout.TabLayoutData;

/**
 * Tab content whose queued actions run when its tab is first shown; the title starts out empty.
 */
public abstract class TabContentComposite extends Composite
    implements TabLayoutData
{
    private String title = "";
    private List pendingActions = new ArrayList();
    private boolean contentDisabled = false;

    public TabContentComposite(Composite parent, int style) {
        super(parent, style);
        addDisposeListener(e -> {
            onDispose();
            // During window startup (no window yet) or shutdown the dispose skips releasing resources.
            if (AppWindow.getInstance() == null || !AppWindow.getInstance().isReady()) {
                return;
            }
            releaseResources();
        });
    }

    public ClientHandle getTabFolder() {
        Composite parent = getParent();
        if (parent instanceof ClientHandle) {
            return (ClientHandle) parent;
        }

        return null;
    }

    public AppTabItem getTabItem() {
        ClientHandle folder = getTabFolder();
        if (folder == null) {
            return null;
        }

        return folder.findTab(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDuplicable() {
        return true;
    }

    /**
     * If a stored layout state yields a replacement composite, that one takes the tab and this one
     * is disposed.
     */
    public void attachToTab() {
        AppTabItem item = getTabItem();
        PropertyMap ss = new PropertyMap("parent", getTabFolder(), "tabItem", item, "appWindow", AppWindow.getInstance());
        BaseTabDescriptor d = getStateDescriptor();
        TabContentComposite c = d == null ? null : (TabContentComposite) TabLayoutData.findOrCreate(TabContentComposite.class, d.getKey(), ss);
        if (c != null) {
            // the replacement takes this composite's place in the tab
            item.setControl(c);
            dispose();
        }
        else  item.setControl(this);
    }

    protected void disableContent() {
        disableRecursively(this);
        contentDisabled = true;
    }

    /**
     * Children are disabled first, then the container itself.
     */
    private void disableRecursively(Control root) {
        if (root instanceof Composite) {
            Control[] children = ((Composite) root).getChildren();
            for (Control c : children)   disableRecursively(c);
        }
        root.setEnabled(false);
    }

    /**
     * Actions may be queued only before initialization; a later call throws IllegalStateException.
     */
    protected void runWhenVisible(Runnable r) {
        if (isInitialized()) {
            throw new IllegalStateException();
        }
        pendingActions.add(r);
    }

    @Override
    public void schedule(Runnable r) {
        // Once the action has run, the folder's active tab gets onVisible, unless this composite
        // was disposed first.
        TabLayoutData.super.schedule(r, () -> {
            if (isDisposed()) {
                return;
            }
            ConnectionTab tab = getTabFolder().getActiveTab();
            if (tab instanceof TabLayoutData) {
                ((TabLayoutData) tab).onVisible();
            }
        });
    }

    public void runPendingActions() {
        // The queue is cleared even when an action throws, so actions that did not run are dropped
        // and nothing runs twice. An action may queue another (a restored stored functions tab
        // queues its refresh once its connection is open): that one runs in the same pass.
        try {
            for (int i = 0; i < pendingActions.size(); i++) {
                ((Runnable) pendingActions.get(i)).run();
            }
        } finally {
            pendingActions.clear();
        }
    }

    @Override
    public void onActivated() {
        AppTabItem item = getTabFolder().getSelectedItem();
        if (item == null) {
            return;
        }
        // Only runs queued actions when this composite is the content of the selected tab.
        if (this == item.getContent()) {
            runPendingActions();
        }
    }

    public boolean isContentDisabled() {
        return contentDisabled;
    }

    // ---------------------------------------------------------------- saved state

    /**
     * The tab's state, kept with the session. Tabs name the method that makes it getState,
     * getSavedState, getTabState, createTabDescriptor or createType; each defaults to the next,
     * and the last to none (the tab is not kept).
     */
    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return getState();
    }

    public BaseTabDescriptor getState() {
        return getSavedState();
    }

    public BaseTabDescriptor getSavedState() {
        return getTabState();
    }

    public BaseTabDescriptor getTabState() {
        return createTabDescriptor();
    }

    public BaseTabDescriptor createTabDescriptor() {
        return createType();
    }

    public BaseTabDescriptor createType() {
        return null;
    }

    /**
     * Ends the making of the tab, once its constructor has returned: the tab's state, which reads
     * what the subclass built, is registered so the session can bring the tab back.
     */
    public void finishCreate() {
        registerForRestore();
    }

    /** Writes what every tab keeps, its title, into the tab's state. */
    protected void saveTabState(BaseTabDescriptor state) {
        state.put("title", getTitle());
    }

    /** Runs the work of rebuilding the tab from a saved state once the tab is first shown. */
    protected void runRestoring(Runnable action) {
        runWhenVisible(action);
    }

    public void refreshLayout() {
        layout(true, true);
    }

    // ---------------------------------------------------------------- window commands

    /** Whether the window's Find acts on the tab. */
    public boolean isSearchable() {
        return true;
    }

    /** Opens the help page the tab registered (see HelpUtils.registerTab), if it did. */
    public void showHelp() {
        HelpUtils.HelpContext context = HelpUtils.getContext(getTabItem());
        if (context != null) {
            HelpUtils.showHelp(this, context.topic, context.databaseLabel, context.collectionLabel);
        }
    }

    /** Hook: the content is being disposed, whether or not the window is up. */
    public void onDispose() {
    }
}
