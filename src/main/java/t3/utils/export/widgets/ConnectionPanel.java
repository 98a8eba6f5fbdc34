package t3.utils.export.widgets;

import static t3.utils.gui.icons.IconRegistry.getIcon;
import static t3.utils.swt.GridDataBuilder.createFilled;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import t3.veltavio.connection.SqlConnection;
import t3.utils.tabs.TabFolderBinder;
import t3.utils.gui.icons.IconKey;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A widget that shows the state of the user-chosen connection - either a link to connect to a server or a summary
 * of the identifying properties of a connection.
 */
public class ConnectionPanel extends Composite {

    private final CLabel hostLabel;
    private final CLabel nameLabel;
    private final CLabel databaseLabel;
    private final Composite connectPanel;
    private final Composite connectedPanel;
    private final StackLayout stackLayout;
    private final Label sizeProbe;
    final Button menuButton;

    public ConnectionPanel(Composite parent, ConnectionActions actions) {
        this(parent, actions, true);
    }

    /**
     * Two columns: the stacked content and the menu button. With showDatabase false the database
     * icon and label are left out and databaseLabel stays null.
     */
    public ConnectionPanel(Composite parent, ConnectionActions actions, boolean showDatabase) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setColumns(2).build());
        setLayoutData(createFilled().setGrabExcessSpace(true,true).build());

        // stack up the two types of content, but actually only show the top one at a time
        Composite stack = new Composite(this, SWT.NONE);
        stack.setLayoutData(createFilled().setGrabExcessSpace(true,true).build());

        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        // content set 1: panel with a single choose server link (shown when the user has not yet chosen a server)
        connectPanel = buildConnectPanel(actions, stack);

        // content set 2: summary of the chosen connection
        connectedPanel = buildUserRow(stack);

        // Grid cells fill in creation order: user icon, host, server icon, name, database icon and
        // label, disconnect link, filler. That is 8 columns with the database row and 6 without.
        hostLabel = new CLabel(connectedPanel, SWT.NONE);

        // server line: icon + connection name
        new Label(connectedPanel, SWT.NONE).setImage(getIcon(IconKey.ServerSql));
        nameLabel = new CLabel(connectedPanel, SWT.NONE);
        nameLabel.setLayoutData(createFilled().build());
        TabFolderBinder.bindText(nameLabel, "MF_SQL_SOURCE_SQL_CONNECTION_NAME_LABEL");

        // database line: database name + disconnect link
        databaseLabel = buildDatabaseRow(actions, showDatabase);

        // Filler label that takes the spare space; its width decides whether the menu button is shown.
        sizeProbe = new Label(connectedPanel, SWT.NONE);
        sizeProbe.setText(" ");
        sizeProbe.setLayoutData(createFilled().setGrabExcessSpace(true, true).build());
        sizeProbe.addControlListener(new ShareApiConfig(this));

        // The menu belongs to the shell, not this panel, so it is disposed together with the menu
        // button.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        WidgetUtils.attachMenu(parent, menu);
        menuButton = new Button(this, SWT.ARROW | SWT.DOWN);
        menuButton.addSelectionListener(new ComparisonSorter(this, menu, actions));
        menuButton.addDisposeListener(event -> menu.dispose());
        menuButton.setLayoutData(createFilled().setGrabExcessSpace(false, true).build());

        // initialize UI state
        stackLayout.topControl = connectPanel;
        refreshLayout();
    }

    @Nullable
    private CLabel buildDatabaseRow(ConnectionActions actions, boolean showDatabase) {
        CLabel databaseLabel;
        if (! showDatabase) {
            databaseLabel = null;
        } else {
            new Label(connectedPanel, SWT.NONE).setImage(getIcon(IconKey.Database));
            databaseLabel = new CLabel(connectedPanel, SWT.NONE);
            databaseLabel.setLayoutData(createFilled().build());
        }
        Link disconnectLink = new Link(connectedPanel, SWT.NONE);
        disconnectLink.setLayoutData(createFilled().setGrabExcessSpace(false, true)
                                                   .setAlignment(SWT.LEFT, SWT.CENTER).build());
        disconnectLink.setText("(<a>disconnect</a>)");
        disconnectLink.addSelectionListener(new DisconnectListener(this, actions));
        TabFolderBinder.bindText(disconnectLink, "MF_SQL_SOURCE_SQL_DISCONNECT_LINK");
        return databaseLabel;
    }

    @NotNull
    private Composite buildUserRow(Composite stack) {
        Composite userPanel = new Composite(stack, SWT.NONE);
        userPanel.setLayout(LayoutBuilder.createCompact().setColumns(8).build());

        // user icon at the start of the row
        new Label(userPanel, SWT.NONE).setImage(getIcon(IconKey.User));

        return userPanel;
    }

    @NotNull
    private Composite buildConnectPanel(ConnectionActions actions, Composite stack) {
        Composite chooserPanel = new Composite(stack, SWT.NONE);
        chooserPanel.setLayout(LayoutBuilder.create().build());
        Link chooseLink = new Link(chooserPanel, SWT.NONE);
        chooseLink.setText("<a>Click here to connect to a server ...</a>");
        chooseLink.addSelectionListener(new ConnectLinkListener(this, actions));
        chooseLink.setLayoutData(createFilled().setGrabExcessSpace(false, true)
                                               .setAlignment(SWT.LEFT, SWT.CENTER).build());
        TabFolderBinder.bindText(chooseLink, "MF_SQL_SOURCE_SQL_CONNECTION_LINK");
        return chooserPanel;
    }

    /**
     * Adds one item for the current state, judged by which panel is on top.
     */
    void fillMenu(Menu menu, ConnectionActions actions) {

        if (isConnected()) {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Disconnect");
            item.addSelectionListener(new ScopedPropertyStore(this, actions));
        } else {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Connect to SQL Server");
            item.addSelectionListener(new ConnectListener(this, actions));
        }
    }

    /**
     * Runs on the UI thread and skips a disposed button. The button shows only when the filler is
     * exactly 1 wide; any other width hides it.
     */
    final void updateMenuButtonVisibility() {
        WidgetUtils.runOnUi(() -> {
            if (! menuButton.isDisposed()) {
                boolean z = (sizeProbe.getBounds().width == 1);
                menuButton.setVisible(z);
            }
        });
    }

    private boolean isConnected() {
        return stackLayout.topControl == connectedPanel;
    }

    /** Show the link to connect to a server **/
    public void showConnectPanel() {
        stackLayout.topControl = connectPanel;
        refreshLayout();
    }

    /**
     * Redraw is restored in finally even if layout throws. Button visibility is rechecked
     * afterwards, because layout changes the filler's width.
     */
    protected void refreshLayout() {
        setRedraw(false);
        try {
            layout(true, true);
        } finally {
            setRedraw(true);
        }
        updateMenuButtonVisibility();
    }

    /** Show the identifying properties of the given connection **/
    public void showConnection(SqlConnection connection) {

        // Non-Oracle: host "db1", database "sales" gives hostLabel "db1", databaseLabel "sales".
        // Oracle shows the host in both.
        String rightLabel = connection.getHost();

        if (connection.getDialect().isOracle()) {
            hostLabel.setText(rightLabel);
        } else {
            hostLabel.setText(rightLabel);
            rightLabel = connection.getDatabaseName();
        }

        String name = connection.getName();
        // Blank or null names show "(unnamed connection)".
        nameLabel.setText(StringUtils.isBlank(name) ? "(unnamed connection)" : name);
        nameLabel.setToolTipText(connection.getTooltipText(true));

        if (databaseLabel != null) {
            // A blank value shows as "<default>" only in databaseLabel.
            if (StringUtils.isBlank(rightLabel)) {
                rightLabel = "<default>";
            }
            databaseLabel.setText(rightLabel);
        }

        // The summary is switched in after all labels are set, so the relayout measures the new
        // text.
        stackLayout.topControl = connectedPanel;
        refreshLayout();
    }
}
