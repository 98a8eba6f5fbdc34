/*
 * Builds an SWT breadcrumb strip of icons, panels and separators for a connection, database and
 * collection, followed by either a view source row or a bookmark row, and hides the parts whose
 * names are empty. Subclasses supply the server, database, collection and view panels, and they
 * must call init after the constructor. init builds the rows in order and picks the view row when
 * a source name was given, otherwise the bookmark row. Hiding goes through setControlExcluded,
 * which hides a control and drops it from its GridData layout; a layout pass follows. setFilePath
 * and setBookmark fill the bookmark row and call the subclass refresh, setDirty adds or removes a
 * trailing asterisk on the shown name, and disposing the header clears its data and widgets.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import org.apache.tika.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import t3.eldanex.gui.aggregation.model.AggregationModel;
import t3.eldanex.gui.intellishell.IntelliShellModel;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.sqltab.SQLTabModel;
import t3.utils.BinaryTypeNames;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionIcons;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.query.QueryModel;
import t3.utils.querymanager.QueryFolderHelper;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.TextLabel;
import t3.utils.swt.WidgetUtils;

public abstract class AbstractBreadcrumbHeader extends Composite {
    
    // Eclipse Widgets.
    private Label connectionIcon;
    private Label nameLabel;
    private Label serverIcon;
    private Label databaseIcon;
    private Label collectionIcon;
    private Label bookmarkIcon;
    private Label lockIcon;
    
    private Composite serverPanel;
    private Composite databasePanel;
    private Composite collectionPanel;
    private Composite viewPanel;
    private Composite bookmarkPanel;
    
    /**
     * Shows the bookmark or file name, with a trailing asterisk while dirty; it is assigned only
     * in createBookmarkPanel, so it stays null unless the bookmark row was built through that
     * method.
     */
    private TextLabel nameText;
    
    // Separators.
    private Label bookmarkSeparator;
    private Label nameSeparator;
    protected Label serverSeparator;
    protected Label databaseSeparator;    
    /**
     * Holds the plain spacer label made after the database separator, not a separator image;
     * updateVisibility hides it along with the collection row.
     */
    protected Label collectionSeparator;
    
    // Data Members.
    private Connection2 connection;
    private String displayName;
    private String databaseName;
    private String collectionName;
    private String sourceName;
    private String fileName;
    private Bookmark bookmark;
    /**
     * Null means not yet known: refreshReadOnly then asks the connection once and keeps the answer
     * until setReadOnly replaces it.
     */
    private Boolean readOnly;
    private String subtitle;  
    /**
     * True while nameText ends with the asterisk added by setDirty; setFilePath and setBookmark
     * both reset it.
     */
    private boolean dirty;
    /**
     * Becomes true only when setFilePath gets a non-blank path; setBookmark always resets it to
     * false.
     */
    private boolean bookmarkSet = false;

    /**
     * Context menu on nameLabel; it is replaced on each non-empty setDisplayName and disposed when
     * the name is cleared or the header is disposed.
     */
    private Menu nameMenu;    
    private NodeKind objectType;
    
    
    protected AbstractBreadcrumbHeader (Composite parent, int style, 
        Connection2 connection, 
        String databaseName, String collectionName, 
        Optional<String> sourceName
    ) {
        super(parent, style);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        // No widget exists yet, and setControlExcluded skips null controls, so this call only
        // triggers a layout pass.
        updateVisibility();        
        // An empty Optional leaves sourceName null, which later makes init build the bookmark row
        // instead of the view row.
        sourceName.ifPresent(s -> this.sourceName = s);
    }
    
    
    /**
     * Must run once after the subclass constructor, because each row adds its children to this
     * composite in call order.
     */
    protected void init (NodeKind type) {        
        this.objectType = type;
        buildNameRow();
        buildServerRow();
        buildDatabaseRow();
        buildCollectionRow(type);
        if (sourceName != null) {
            buildViewRow();
        } else {
            buildBookmarkRow();
        }
        // The listener is added only after every row is built, so clear can rely on the labels it
        // disposes.
        addDisposeListener(e -> clear());
    }
    
    
    private void buildNameRow() {
        connectionIcon = new Label(this, SWT.NONE);
        connectionIcon.setImage(IconRegistry2.getIcon(IconKey.UserColor));
        connectionIcon.setLayoutData(GridDataBuilder.createFilled().build());
        
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setLayoutData(GridDataBuilder.createFilled().
            setAlignment(SWT.FILL, SWT.CENTER).setIndent(0, 1).
            setGrabExcessSpace(false, false).build()
        );
        // This first menu does not last: updateName below disposes it and makes a new one when the
        // name is non-empty.
        nameMenu = WidgetUtils.createContextMenu(nameLabel);
        
        nameSeparator = createSeparator();
        createSpacer();
                
        updateName(); 
    }
    
    
    private void buildServerRow() {
        serverIcon = new Label(this, SWT.NONE);
        updateServerIcon();        
        
        serverPanel = createServerPanel();
        
        serverSeparator = createSeparator();
        createSpacer();
        // With no database name nothing follows the server, so its separator is hidden.
        if (Strings.isNullOrEmpty(databaseName)) {
            setControlExcluded(serverSeparator, true);
        }
    }
    
    
    private void buildDatabaseRow() {
        databaseIcon = new Label(this, SWT.NONE);
        databaseIcon.setImage(IconRegistry2.getIcon(IconKey.Database));
        
        databasePanel = createDatabasePanel();
        
        // Only the icon is hidden for an empty database name; the panel from createDatabasePanel
        // stays as built.
        if (Strings.isNullOrEmpty(databaseName)) {
            setControlExcluded(databaseIcon, true);
        }
        
        databaseSeparator = createSeparator();
        // This spacer is kept in collectionSeparator so updateVisibility can hide it together with
        // the database separator.
        collectionSeparator = createSpacer();
        updateVisibility();
    }
    
    
    /**
     * After this, isServerRowDisposed reports true, and updateServerIcon sees the disposed icon
     * and does nothing.
     */
    public void disposeServerRow() {
        serverIcon.dispose();
        disposeChildren(serverPanel);
        serverSeparator.dispose();
    }
    
    
    /**
     * Uses the separator as the marker because disposeServerRow disposes it last.
     */
    public boolean isServerRowDisposed() {
        return serverSeparator.isDisposed();
    }
    
    
    /**
     * Clears the exclusion on the server and database separators, which makes both visible and
     * laid out again; no layout runs here.
     */
    public void hideSeparators() {
        setControlExcluded(serverSeparator, false);
        setControlExcluded(databaseSeparator, false);
    }
    
    
    /**
     * Separators carry GridData, so setControlExcluded can drop them from the layout; spacers from
     * createSpacer have no layout data and are only made invisible.
     */
    private Label createSeparator() {
        Label label = new Label(this, SWT.NONE);
        label.setImage(IconRegistry2.getIcon(IconKey.BreadcrumbSeparator));
        label.setLayoutData(GridDataBuilder.createFilled().build());
        return label;
    }
    
    
    private Label createSpacer() {
        return new Label(this, SWT.NONE);
    }
    
    
    public Boolean getReadOnly() {
        return readOnly;        
    }
    
    
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }
    
    
    private void buildCollectionRow(NodeKind type) {
        collectionIcon = new Label(this, SWT.NONE);
        // COLLECTION and COLLECTION_MODIFIABLE get their icon through refreshReadOnly, VIEW gets
        // the view icon, and every other kind, null included, gets the GridFS bucket icon.
        if (NodeKind.COLLECTION.equals(type) || 
            NodeKind.COLLECTION_MODIFIABLE.equals(type)) {
            refreshReadOnly();
        } else if (NodeKind.VIEW.equals(type)) {
            collectionIcon.setImage(IconRegistry2.getIcon(IconKey.View));
        } else {
            collectionIcon.setImage(IconRegistry2.getIcon(IconKey.GridFsBucket));            
        }
        
        collectionPanel = createCollectionPanel(type);        
        // Runs again now that the collection widgets exist, so an empty collection name hides
        // them.
        updateVisibility();
    }
    
    
    /**
     * Only viewPanel is kept in a field; the separator, spacer and index icon made here cannot be
     * hidden later.
     */
    private void buildViewRow() {
        createSeparator();
        createSpacer();
        
        Label label = new Label(this, SWT.NONE);
        label.setImage(IconRegistry2.getIcon(IconKey.Index));
        
        viewPanel = createViewPanel();
    }
    
    
    /**
     * The icon, name panel and lock sit in a three-column inner panel; the separator, icon and
     * lock start hidden until setFilePath or setBookmark shows them.
     */
    private void buildBookmarkRow() {
        bookmarkSeparator = createSeparator();        
        createSpacer();
        
        Composite panel = new Composite(this, SWT.NONE);
        panel.setLayout(LayoutBuilder.createGrid().setColumns(3).build());
        panel.setLayoutData(GridDataBuilder.createFilled().build());
        
        bookmarkIcon = new Label(panel, SWT.NONE);
        bookmarkIcon.setImage(IconRegistry2.getIcon(IconKey.LoadBookmark));
        
        bookmarkPanel = createBookmarkPanel(panel);
        
        lockIcon = new Label(panel, SWT.NONE);
        lockIcon.setImage(IconRegistry2.getIcon(IconKey.LockLocked));
        
        setControlExcluded(bookmarkSeparator, true);
        setControlExcluded(bookmarkIcon, true);        
        setControlExcluded(lockIcon, true);
    }        
    
    
    protected abstract Composite createServerPanel();    
    protected abstract Composite createDatabasePanel();    
    protected abstract Composite createCollectionPanel(NodeKind type);
    protected abstract Composite createViewPanel();    
    public abstract void refresh();
    

    /**
     * Overridable factory that also creates nameText, which setFilePath, setBookmark and setDirty
     * read.
     */
    protected Composite createBookmarkPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        nameText = new TextLabel(composite, SWT.NONE);
        nameText.setLayoutData(GridDataBuilder.create().
            setAlignment(SWT.FILL, SWT.CENTER).build());
        composite.setLayout(LayoutBuilder.create().build());
        WidgetUtils.createContextMenu(nameText);
        return composite;        
    }
    
    
    public abstract void connectionChanged(final Connection2 connection);
    
    
    /**
     * The connection descriptor's name wins; without one, the last non-empty name given to
     * setDisplayName is used, or an empty string.
     */
    protected String getDisplayName() {
        if ((this.connection != null) && (this.connection.getDescriptor() != null)) {
            return this.connection.getDescriptor().getName();
        } else {
            return Objects.requireNonNullElse(this.displayName, "");
        }
    }
    
    
    protected void updateName() {
        setDisplayName(getDisplayName());
    }
    
    
    protected void setDisplayName(String displayName) {
        // An empty name hides the icon, label and separator but leaves the stored displayName
        // unchanged, so getDisplayName can still return the earlier name.
        if (Strings.isNullOrEmpty(displayName)) {
            this.nameLabel.setText("");
            setControlExcluded(this.connectionIcon, true);
            setControlExcluded(this.nameLabel, true);
            setControlExcluded(this.nameSeparator, true);
            if (this.nameMenu != null) {
                this.nameMenu.dispose();
            }
            this.nameMenu = null;
        } else {
            this.displayName = displayName;
            nameLabel.setText(this.displayName);
            setControlExcluded(this.connectionIcon, false);
            setControlExcluded(this.nameLabel, false);
            setControlExcluded(this.nameSeparator, false);
            // A new context menu is made on every non-empty call. The earlier menu is disposed
            // first.
            if (this.nameMenu != null) {
                this.nameMenu.dispose();
            }
            this.nameMenu = WidgetUtils.createContextMenu(nameLabel);
        }
    }
    
    
    /**
     * Ignores null; sets exclude only when the layout data is GridData, so the grid gives the
     * control no space, and leaves the relayout to the caller.
     */
    protected void setControlExcluded(Control control, boolean excluded) {
        if (control == null) {
            return;
        }
        control.setVisible(!excluded);
        Object layoutData = control.getLayoutData();
        if (!(layoutData instanceof GridData)) {
            return;
        }
        GridData gd = (GridData)layoutData;
        gd.exclude = excluded;
    }
        
    
    private void clear() {
        this.objectType = null;
        setConnection(null);
        setDatabaseName(null);
        setCollectionName(null);
        setSourceName(null);
        
        connectionIcon.dispose();
        nameLabel.dispose();
        serverIcon.dispose();
        databaseIcon.dispose();
        collectionIcon.dispose();
        if (nameMenu != null) {
            nameMenu.dispose();
        }
        
        disposeChildren(serverPanel);
        disposeChildren(databasePanel);
        disposeChildren(collectionPanel);
        disposeChildren(viewPanel);
        disposeChildren(bookmarkPanel);
    }
    
    
    /**
     * Skips null or already disposed panels, so clear works after disposeServerRow and when no
     * view or bookmark panel was made.
     */
    private void disposeChildren (Composite composite) {
        if (composite != null) {
            if (!composite.isDisposed()) {
                Control[] ctls = composite.getChildren();
                for (Control ctl : ctls) {
                    ctl.dispose();
                }
                composite.dispose();
            }
        }
    }
    
    
    /**
     * Uses the locked server image only when the license has the read-only lock feature and the
     * connection options are read-only locked; without a connection it shows the plain server
     * icon.
     */
    public void updateServerIcon() {
        if (!serverIcon.isDisposed()) {
            if (connection != null) {
                serverIcon.setImage(ConnectionIcons.getServerImage(
                    LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK) &&
                    connection.getOptions().isReadOnlyLocked()));
            } else {
                serverIcon.setImage(IconRegistry2.getIcon(IconKey.Server));
            }
        }
    }
    
    
    /**
     * With no connection, readOnly stays null and is passed on as it is.
     */
    public void refreshReadOnly() {
        if ((readOnly == null) && 
            (connection != null)
        ) {
            readOnly = connection.isReadOnly(
                databaseName, 
                collectionName
            );
        }
        setCollectionIcon(readOnly);
    }    
    
      
    private void setCollectionIcon(Boolean readOnly) {        
        this.collectionIcon.setImage(IconRegistry2.getIcon(IconKey.Collection));
    }
    protected static int DEFAULT_ICON_SIZE = 18;


    public Connection2 getConnection() {
        return connection;
    }


    public String getDatabaseName() {
        return databaseName;
    }


    public String getCollectionName() {
        return collectionName;
    }


    public String getSourceName() {
        return sourceName;
    }


    public String getFileName() {
        return fileName;
    }


    public boolean isBookmarkSet() {
        return bookmarkSet;
    }


    public Bookmark getBookmark() {
        return bookmark;
    }
    
    
    /**
     * An empty subtitle falls back to the connection options summary; with no connection either,
     * the stored null or empty value is returned.
     */
    protected String getSubtitle() {
        if (Strings.isNullOrEmpty(subtitle) && (connection != null)) {
            return connection.getOptions().getSummary();
        }
        return subtitle;
    }
    
    
    protected Composite getServerPanel() {
        return serverPanel;
    }


    protected Composite getDatabasePanel() {
        return databasePanel;
    }
    

    protected Composite getCollectionPanel() {
        return collectionPanel;
    }


    protected Composite getViewPanel() {
        return viewPanel;
    }


    protected Label getServerIcon() {
        return serverIcon;
    }


    protected Label getDatabaseIcon() {
        return databaseIcon;
    }


    protected Label getCollectionIcon() {
        return collectionIcon;
    }
    
    
    protected NodeKind getObjectType() {
        return objectType;
    }


    protected void setConnection(Connection2 connection) {
        this.connection = connection;
    }


    public void setDatabaseName(String dbName) {        
        this.databaseName = dbName;        
    }
    
    
    /**
     * Unlike the other setters, this one runs updateVisibility, so the collection row is shown or
     * hidden at once.
     */
    protected void setCollectionName(String collName) {
        this.collectionName = collName;
        updateVisibility();
    }
    
    
    protected void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }


    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    
    /**
     * A null or empty collection name hides the collection panel and icon, the database separator
     * and the spacer after it; layout(true, true) then lays out every descendant so the freed
     * space closes up.
     */
    protected void updateVisibility() {
        boolean b = Strings.isNullOrEmpty(collectionName);
        setControlExcluded(collectionPanel, b);
        setControlExcluded(collectionIcon, b);
        setControlExcluded(databaseSeparator, b);
        setControlExcluded(collectionSeparator, b);
        layout(true, true);
    }
    
    
    /**
     * Needs nameText from the bookmark row. A blank path hides the file parts and empties the
     * label but keeps bookmark; for "queries/orders.json" the label shows "orders.json", while
     * fileName keeps what stripExtension returns for that name.
     */
    public void setFilePath (String filePath) {
        dirty = false;
        
        if (StringUtils.isBlank(filePath)) {
            bookmarkSet = false;
            setControlExcluded(bookmarkSeparator, true);
            setControlExcluded(bookmarkIcon, true);
            setControlExcluded(lockIcon, true);
            nameText.setText("");
            fileName = null;
            layout(true, true);
            refresh();
        } else {
            bookmarkSet = true;
            bookmark = null;
            setControlExcluded(bookmarkSeparator, false);
            setControlExcluded(bookmarkIcon, false);
            setControlExcluded(lockIcon, false);
            File file = new File(filePath);
            fileName = file.getName();
            nameText.setText(fileName);
            fileName = BinaryTypeNames.stripExtension(fileName);
            bookmarkIcon.setImage(IconRegistry2.getIcon(IconKey.File));
            // Files show no lock image, unlike bookmarks.
            lockIcon.setImage(null);
            refresh();
            updateVisibility();
        }    
    }
    
    
    public void setBookmark (Bookmark bm) {
        dirty = false;
        bookmarkSet = false;
        bookmark = bm;
        
        if (bm == null) {
            setControlExcluded(bookmarkSeparator, true);
            setControlExcluded(bookmarkIcon, true);
            setControlExcluded(lockIcon, true);
            nameText.setText("");
            fileName = null;
            layout(true, true);
            refresh();
        } else {
            setControlExcluded(bookmarkSeparator, false);
            setControlExcluded(bookmarkIcon, false);
            setControlExcluded(lockIcon, false);
            
            // For a bookmark, fileName comes from the bookmark itself and the label shows the
            // bookmark's name.
            fileName = bm.getFileName();
            nameText.setText(bm.getName());
                                
            // Starts from the generic bookmark icon and takes the first model whose type id equals
            // the bookmark's; an unknown type id keeps the generic icon.
            IconKey key = IconKey.LoadBookmark;
            if (QueryModel.typeId().equals(bm.getTypeId())) {
                key = IconKey.Query;
            } else if (SQLTabModel.typeId().equals(bm.getTypeId())) {
                key = IconKey.SQL;
            } else if (AggregationModel.typeId().equals(bm.getTypeId())) {
                key = IconKey.Aggregation;
            } else if (IntelliShellModel.typeId().equals(bm.getTypeId())) {
                key = IconKey.IntelliShell;
            }
            bookmarkIcon.setImage(IconRegistry2.getIcon(key));
            // No lock image is shown when QueryFolderHelper reports the bookmark's folder
            // inaccessible; otherwise the locked image is shown.
            lockIcon.setImage(QueryFolderHelper.isInaccessible(bm.getFolder()) ? 
                null : IconRegistry2.getIcon(IconKey.LockLocked));
            
            refresh();
            updateVisibility();
        }    
    }
      
    
    /**
     * Acts only when the state changes and the label is not blank: with "orders.json", true gives
     * "orders.json*" and false cuts the last character back to "orders.json"; a blank label leaves
     * dirty as it was.
     */
    public void setDirty (boolean value) {
        String text = nameText.getText();
        if ((dirty != value) && !StringUtils.isBlank(text)) {
            dirty = value;
            if (dirty) {
                nameText.setText(nameText.getText() + "*");
            } else {
                nameText.setText(text.substring(0, text.length() - 1));
            }
            
            layout(true, true);
        }
    }
    
}
