package t3.eldanex.gui.resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.dialogs.MyResourcesPane;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The "My Resources and Team Sharing" tab: the user's saved queries, scripts and shared folders
 * (the same resources pane the navigator shows), opened in a tab of its own with a line on what
 * team sharing does. Only one such tab is open at a time.
 */
public class MyResourcesPanel extends TabContentComposite {

    private final MyResourcesPane resources;

    private MyResourcesPanel(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        Label intro = new Label(this, SWT.WRAP);
        intro.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        intro.setText("Your saved queries and scripts. Share them with your team by adding them to a shared folder.");
        resources = new MyResourcesPane(this, SWT.NONE, AppWindow.getInstance());
        resources.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resources.initialize();
    }

    public static MyResourcesPanel create(ClientHandle parent) {
        return new MyResourcesPanel(parent);
    }

    /** The tab of the open panel, in any tab area, or null when none is open. */
    public static AppTabItem findTab() {
        for (ConnectionTab tabs : ConnectionTab.getAll()) {
            for (AppTabItem item : tabs.getTabs()) {
                if (item.getContent() instanceof MyResourcesPanel) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean setFocus() {
        return resources.setFocus();
    }
}
