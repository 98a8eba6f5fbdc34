package app.eldanex.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;

/**
 * The path line at the top of a tab that works on one collection, view or bucket: connection,
 * server, database and collection, each a crumb. Tabs that let the user pick another database
 * or collection update the crumbs through the setters. Hovering the server crumb shows the
 * server's address.
 */
public class CollectionPanel extends AbstractBreadcrumbHeader {

    /** The text the server crumb's tooltip shows: the server's address. */
    String tooltipText = "";

    private Label serverLabel;
    private Label databaseLabel;
    private Label collectionLabel;
    private Label viewLabel;

    private CollectionPanel(Composite parent, Connection2 connection, String databaseName, String collectionName,
            NodeKind kind, Optional<?> sourceName) {
        super(parent, SWT.NONE, connection, databaseName, collectionName, sourceName.map(String::valueOf));
        init(kind);
        GridLayout layout = new GridLayout(getChildren().length, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        refresh();
    }

    /**
     * @param sourceName for a view, the collection it reads, shown after the view's crumb
     */
    public static CollectionPanel create(Composite parent, Connection2 connection, String databaseName,
            String collectionName, NodeKind kind, Optional<?> sourceName) {
        return new CollectionPanel(parent, connection, databaseName, collectionName, kind, sourceName);
    }

    /** Same as {@link #create}. */
    public static CollectionPanel build(Composite parent, Connection2 connection, String databaseName,
            String collectionName, NodeKind kind, Optional<?> sourceName) {
        return create(parent, connection, databaseName, collectionName, kind, sourceName);
    }

    @Override
    protected Composite createServerPanel() {
        Composite panel = crumbPanel();
        serverLabel = new Label(panel, SWT.NONE);
        serverLabel.addMouseTrackListener(new HoverTooltipListener(this, serverLabel));
        return panel;
    }

    @Override
    protected Composite createDatabasePanel() {
        Composite panel = crumbPanel();
        databaseLabel = new Label(panel, SWT.NONE);
        return panel;
    }

    @Override
    protected Composite createCollectionPanel(NodeKind type) {
        Composite panel = crumbPanel();
        collectionLabel = new Label(panel, SWT.NONE);
        return panel;
    }

    @Override
    protected Composite createViewPanel() {
        Composite panel = crumbPanel();
        viewLabel = new Label(panel, SWT.NONE);
        return panel;
    }

    private Composite crumbPanel() {
        Composite panel = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        return panel;
    }

    /** Shows the names held now in the crumbs. */
    @Override
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        Connection2 connection = getConnection();
        tooltipText = connection == null ? "" : connection.getServerAddress();
        serverLabel.setText(connection == null ? "" : connection.getServerAddress());
        databaseLabel.setText(nullToEmpty(getDatabaseName()));
        collectionLabel.setText(nullToEmpty(getCollectionName()));
        if (viewLabel != null) {
            viewLabel.setText(nullToEmpty(getSourceName()));
        }
        updateName();
        updateServerIcon();
        updateVisibility();
        layout(true, true);
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    @Override
    public void connectionChanged(Connection2 connection) {
        super.setConnection(connection);
        refresh();
    }

    @Override
    public void setConnection(Connection2 connection) {
        connectionChanged(connection);
    }

    public void refresh(Connection2 connection) {
        connectionChanged(connection);
    }

    public void updateConnection(Connection2 connection) {
        connectionChanged(connection);
    }

    /** Shows the path again, e.g. after the database or collection was renamed. */
    public void refreshPath() {
        refresh();
    }

    /**
     * Marks the path as not backed by a saved connection: the server crumb says so and the crumbs
     * no longer react.
     */
    public void disableLoading() {
        tooltipText = "The connection of this tab is not saved";
        serverLabel.setText("(unsaved connection)");
        for (Composite crumb : new Composite[] { getServerPanel(), getDatabasePanel(), getCollectionPanel() }) {
            if (crumb != null && !crumb.isDisposed()) {
                crumb.setEnabled(false);
            }
        }
        layout(true, true);
    }

    @Override
    public void setCollectionName(String collectionName) {
        super.setCollectionName(collectionName);
        refresh();
    }

    public void setCollection(String collectionName) {
        setCollectionName(collectionName);
    }

    public void setDatabase(String databaseName) {
        setDatabaseName(databaseName);
        refresh();
    }

    public String getSelectedDatabase() {
        return getDatabaseName();
    }

    public String getSelectedCollection() {
        return getCollectionName();
    }

    public void setSelectedDatabase(String databaseName) {
        setDatabase(databaseName);
    }

    public void setSelectedCollection(String collectionName) {
        setCollectionName(collectionName);
    }
}
