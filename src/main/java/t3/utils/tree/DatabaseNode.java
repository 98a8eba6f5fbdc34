package t3.utils.tree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.DatabaseWrapperNode;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.ViewsFolder;
import t3.utils.tree.groups.ConnectionGroupNode;
import t3.utils.tree.groups.FunctionGroupNode;
import t3.utils.tree.groups.RoleGroupNode;
import t3.utils.tree.nodes.ContainerNode;

/**
 * A database of a connection. Its folders (collections, views, GridFS buckets, system
 * collections, functions, users, roles) are made with it and filled from the server when the
 * database is first opened.
 */
public class DatabaseNode extends ConnectionNode2 {

    /** Reads the users and roles of a database for its folders. */
    private static final UserRoleManager USERS = new UserRoleManager();

    /** Databases the server keeps for itself. */
    private static final Set<String> RESERVED = Set.of("admin", "local", "config");

    private final DatabaseWrapperNode collectionsFolder;
    private final ViewsFolder viewsFolder;
    private final BucketsFolder bucketsFolder;
    private final SystemCollectionsFolder systemFolder;
    private final FunctionGroupNode functionsNode;
    private final ConnectionGroupNode usersNode;
    private final RoleGroupNode rolesNode;
    private boolean placeholder;
    private boolean unavailable;

    public DatabaseNode(String name, ConnectionNode connection) {
        super(name, connection);
        collectionsFolder = new DatabaseWrapperNode(this);
        viewsFolder = new ViewsFolder(this);
        bucketsFolder = new BucketsFolder(this);
        systemFolder = new SystemCollectionsFolder(this);
        functionsNode = new t3.utils.tree.nodes.FunctionsFolder(this);
        usersNode = new ConnectionGroupNode(this);
        rolesNode = new RoleGroupNode(this);
    }

    public static boolean isReservedName(String name) {
        return name != null && RESERVED.contains(name);
    }

    /** True when none of the databases holds a collection or view. */
    public static boolean hasNoItems(List<DatabaseNode> databases) {
        return databases.stream().allMatch(DatabaseNode::isEmpty);
    }

    public DatabaseWrapperNode getCollectionsFolder() {
        return collectionsFolder;
    }

    public ViewsFolder getViewsFolder() {
        return viewsFolder;
    }

    public BucketsFolder getBucketsFolder() {
        return bucketsFolder;
    }

    public SystemCollectionsFolder getSystemCollectionsFolder() {
        return systemFolder;
    }

    public FunctionGroupNode getFunctionsNode() {
        return functionsNode;
    }

    public ConnectionGroupNode getUsersNode() {
        return usersNode;
    }

    public RoleGroupNode getRolesNode() {
        return rolesNode;
    }

    /** The kind of node, as help and usage texts name it. */
    public String getKind() {
        return "database";
    }

    /** Where new collections of the database go (the export tree's name for it). */
    public DatabaseWrapperNode getCollectionsContainer() {
        return collectionsFolder;
    }

    public String getConnectionName() {
        ConnectionNode c = getConnectionNode();
        return c == null ? null : c.getName();
    }

    /** The name with its alias, as the tree shows it. */
    public String getLabel() {
        return getAlias() == null ? getName() : getName() + " (" + getAlias() + ")";
    }

    /** The database named with its connection, as copy dialogs show the source. */
    public String getSourceLabel() {
        return getConnectionName() + " / " + getName();
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /** Marks a database the user named that the server does not list (yet). */
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /** Set when the last attempt to read the database failed. */
    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isChildrenLoaded() {
        return collectionsFolder.isLoaded() && viewsFolder.isLoaded();
    }

    /** A database counts as opened once its children have been read. */
    public boolean isExpanded() {
        return isChildrenLoaded();
    }

    public boolean isCollectionsLoaded() {
        return collectionsFolder.isLoaded();
    }

    public boolean isViewsLoaded() {
        return viewsFolder.isLoaded();
    }

    public boolean isLoaded() {
        return isChildrenLoaded();
    }

    public int getChildCount() {
        return collectionsFolder.getChildCount() + viewsFolder.getChildCount() + bucketsFolder.getChildCount();
    }

    public boolean isEmpty() {
        return getChildCount() == 0 && systemFolder.getChildCount() == 0;
    }

    /** A database whose collections the user may not read is shown but not opened. */
    public boolean isHidden() {
        return unavailable;
    }

    public boolean isReadOnly() {
        Connection2 c = getConnection();
        return c != null && c.isReadOnly(getName(), null);
    }

    public boolean isCollectionSupported() {
        return !isReadOnly();
    }

    public boolean supportsGridFs() {
        return !isReadOnly();
    }

    public boolean supportsViews() {
        return !isReadOnly();
    }

    /**
     * Reads the collections, views, stored functions, users and roles from the server into the
     * folders, then hands each folder to done. Collections of the form "x.files" and "x.chunks"
     * make bucket x.
     */
    public synchronized void loadChildren(Consumer<? super ContainerNode> done) {
        Connection2 c = getConnection();
        if (c == null) {
            return;
        }
        try {
            List<String> names = c.listCollectionNames(getName());
            for (ContainerNode f : List.of(collectionsFolder, systemFolder, bucketsFolder, viewsFolder, functionsNode,
                    usersNode, rolesNode)) {
                f.getChildren().clear();
            }
            for (String name : names) {
                if (name.startsWith("system.")) {
                    new SystemCollectionItem(name, systemFolder);
                } else {
                    new CollectionInfo(name, collectionsFolder);
                }
                if (name.endsWith(".files") && names.contains(name.substring(0, name.length() - 6) + ".chunks")) {
                    new BucketItem(name.substring(0, name.length() - 6), bucketsFolder);
                }
            }
            for (app.utils.connman.ViewInfo v : c.getViews(getName())) {
                new ViewItem(v, viewsFolder);
            }
            unavailable = false;
        } catch (RuntimeException e) {
            unavailable = true;
            Logger.warn("Could not read database {}: {}", getName(), e.getMessage());
        }
        // Functions, users and roles come after: a user who may not list users or roles still
        // sees the collections.
        try {
            c.getDatabase(getName()).getCollection("system.js").find().sort(new Document("_id", 1))
                    .forEach(d -> new FunctionNode(String.valueOf(d.get("_id")), functionsNode));
            for (MongoUser user : USERS.getUsers(c, getName())) {
                new UserNode(user, usersNode);
            }
            for (MongoRole role : USERS.listRoles(c, getName(), false, false)) {
                new RoleNode(role, rolesNode);
            }
        } catch (RuntimeException e) {
            Logger.warn("Could not read the functions, users or roles of {}: {}", getName(), e.getMessage());
        }
        for (ContainerNode f : List.of(collectionsFolder, systemFolder, bucketsFolder, viewsFolder)) {
            f.setLoaded(!unavailable);
            done.accept(f);
        }
        // These stay shown when empty: their menus add the first function, user or role.
        List.of(functionsNode, usersNode, rolesNode).forEach(done);
    }

    public List<CollectionInfo> getCollections() {
        List<CollectionInfo> result = new ArrayList<>();
        for (ConnectionNode2 n : collectionsFolder.getChildren()) {
            result.add((CollectionInfo) n);
        }
        return result;
    }

    public CollectionInfo getCollection(String name) {
        for (CollectionInfo c : getCollections()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        ConnectionNode2 system = systemFolder.findChild(name);
        return system instanceof CollectionInfo ci ? ci : null;
    }

    public CollectionInfo findCollection(String name) {
        return getCollection(name);
    }

    public CollectionInfo getCollectionInfo(String name) {
        return getCollection(name);
    }

    /**
     * The collection with the given name, as a possible time-series collection (its bucket
     * collection "system.buckets.x" is looked up the same way).
     */
    public CollectionInfo findTimeSeriesNode(String name) {
        return getCollection(name);
    }

    public boolean hasCollection(String name) {
        return getCollection(name) != null;
    }

    public ViewItem findView(String name) {
        ConnectionNode2 v = viewsFolder.findChild(name);
        return v instanceof ViewItem vi ? vi : null;
    }

    /** The collection, view, bucket, function, user or role with the given name, or null. */
    @Override
    public ChangeEvent findChild(String name) {
        for (ConnectionNode2 folder : getChildren()) {
            ConnectionNode2 n = folder.findChild(name);
            if (n instanceof ChangeEvent e) {
                return e;
            }
        }
        return null;
    }

    /** Like findChild, but ignoring case, for names typed by the user. */
    public ChangeEvent findFallbackChild(String name) {
        for (ConnectionNode2 folder : getChildren()) {
            for (ConnectionNode2 n : folder.getChildren()) {
                if (n instanceof ChangeEvent e && n.getName() != null && n.getName().equalsIgnoreCase(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    public ChangeEvent getChildNode(String name) {
        return findChild(name);
    }

    public boolean hasChild(String name) {
        return findChild(name) != null;
    }

    /**
     * The items copying the database takes along besides its collections (which cover the
     * buckets' collections too): the system collections, each copied where it is copyable.
     */
    public List<ItemNode> getItems() {
        List<ItemNode> items = new ArrayList<>();
        for (ConnectionNode2 n : systemFolder.getChildren()) {
            if (n instanceof ItemNode i) {
                items.add(i);
            }
        }
        return items;
    }

    /** Names of the children the user has left out of the tree. */
    public Set<String> getExcludedNames() {
        Set<String> names = new LinkedHashSet<>();
        forEachChild(c -> {
            if (c.isExcluded()) {
                names.add(c.getName());
            }
        });
        return names;
    }

    public void forEachChild(Consumer<ChildNode> action) {
        for (ConnectionNode2 folder : getChildren()) {
            for (ConnectionNode2 n : folder.getChildren()) {
                if (n instanceof ChildNode c) {
                    action.accept(c);
                }
            }
        }
    }

    /** Runs the action on each of the database's folders. */
    public void forEachWrapper(Consumer<ConnectionNode2> action) {
        getChildren().forEach(action);
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    /** Collections, objects and data size, as dbStats reports them. */
    @Override
    protected StyledString computeStats() {
        Document stats = getConnection().getDatabase(getName()).runCommand(new Document("dbStats", 1));
        StyledString s = new StyledString(getName());
        s.append("  " + stats.get("collections") + " collections, " + stats.get("objects") + " documents, "
                + stats.get("dataSize") + " bytes", StyledString.COUNTER_STYLER);
        return s;
    }
}
