package t3.eldanex.gui.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The welcome tab shown on a first start, while there is no connection yet and the user has not
 * signed in: a short greeting and a link that opens the connection manager. Only one such tab is
 * open at a time; it is closed once the user has signed in.
 */
public class WelcomePanel extends TabContentComposite {

    private final Link connectLink;

    private WelcomePanel(ClientHandle parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        Label title = new Label(this, SWT.WRAP);
        title.setText("Welcome! Connect to a MongoDB server to browse, query and edit its data.");
        title.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        connectLink = new Link(this, SWT.NONE);
        connectLink.setText("<a>Open the Connection Manager</a> to add your first connection.");
        connectLink.addListener(SWT.Selection, e -> AppWindow.getInstance().getConnectionApp().connectWithNewAllowed());
    }

    public static WelcomePanel create(ClientHandle parent) {
        return new WelcomePanel(parent);
    }

    /** The tab of the open panel, in any tab area, or null when none is open. */
    public static AppTabItem findTab() {
        for (ConnectionTab tabs : ConnectionTab.getAll()) {
            for (AppTabItem item : tabs.getTabs()) {
                if (item.getContent() instanceof WelcomePanel) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Closes the welcome tab if one is open. */
    public static void closeTab() {
        AppTabItem tab = findTab();
        if (tab != null) {
            tab.dispose();
        }
    }

    @Override
    public boolean setFocus() {
        return connectLink.setFocus();
    }
}
