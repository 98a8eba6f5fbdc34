package app.eldanex.gui;

/**
 * The flags a context or main menu is built from for the current tree selection: which entries
 * appear (open, copy, paste, drop...), which are enabled, and whether their labels take the
 * plural. Each menu builder fills only the flags its own entries read; the rest stay false.
 */
public class MenuState {

    // which entries of a node menu are offered
    public boolean open;
    public boolean openGridFs;
    public boolean openDirect;
    public boolean openDirectAlt;
    public boolean intelliShell;
    public boolean sql;
    public boolean aggregation;
    public boolean mapReduce;
    public boolean valueSearch;
    public boolean export;
    public boolean exportUri;
    public boolean importData;
    public boolean copy;
    public boolean copyName;
    public boolean paste;
    public boolean pasteDatabases;
    public boolean addNew;
    public boolean addIndex;
    public boolean addViewHere;
    public boolean editView;
    public boolean renameView;
    public boolean dropView;
    public boolean dropOther;
    public boolean starred;
    public boolean dataMasking;
    public boolean analyzeSchema;
    public boolean reschema;
    public boolean compare;
    public boolean currentOps;
    public boolean collectionStatistics;
    public boolean storedFunctions;
    public boolean serverInfo;
    public boolean refresh;
    public boolean refreshConnection;
    public boolean refreshSelected;

    // shortcut and refresh decisions for the selected item
    public boolean canConnect;
    public boolean canReload;
    public boolean canRefresh;
    public boolean canReopen;
    public boolean canCopy;
    public boolean canPaste;
    public boolean canDrop;
    public boolean canEdit;
    public boolean copyEnabled;
    public boolean copyNameEnabled;
    public boolean dropDisabled;
    public boolean locked;
    public boolean visible;

    // main-menu (Database and GridFS menus) decisions
    public boolean canOpenInTree;
    public boolean canCopyCollections;
    public boolean canPasteCollections;
    public boolean canCopyDatabases;
    public boolean canPasteDatabases;
    public boolean canExportCollections;
    public boolean canImportCollections;
    public boolean canCreateCollection;
    public boolean canCreateView;
    public boolean canManageUsers;
    public boolean canManageRoles;
    public boolean canShowDatabaseStats;
    public boolean canShowCollectionStats;
    public boolean canShowProfiler;
    public boolean canUseGridFs;

    // entries of the index, function, user and role menus
    public boolean showPrimary;
    public boolean showHidden;
    public boolean showOptions;
    public boolean showCopy;
    public boolean showPaste;
    public boolean showPasteCollections;
    public boolean showAddIndex;
    public boolean showEdit;
    public boolean showEditFunctions;
    public boolean showRename;
    public boolean showRefresh;
    public boolean showServerInfo;
    public boolean showManageUsers;
    public boolean showManageRoles;

    // entries of the connection tree's database, collection and view menus (MainController)
    public boolean openCollection;
    public boolean openIntelliShell;
    public boolean openSql;
    public boolean aggregationEditor;
    public boolean viewSource;
    public boolean addCollection;
    public boolean addView;
    public boolean rename;
    public boolean duplicate;
    public boolean copyForNode;
    public boolean clear;
    public boolean drop;
    public boolean validator;
    public boolean manageUsers;
    public boolean manageRoles;
    public boolean statistics;
    public boolean databaseStatistics;
    public boolean queryProfiler;
    public boolean currentOperations;
    public boolean notes;
    /** Offers the entries that act on one item only (open, rename...). */
    public boolean singleItemMenu;
    /** The selection may only be read: entries that change it are left out. */
    public boolean readOnly;

    // selection shape
    public boolean singleSelected;
    public boolean isCollectionSelection;
    /** More than one node of the menu's kind is selected, so labels take the plural form. */
    public boolean multiple;
}
