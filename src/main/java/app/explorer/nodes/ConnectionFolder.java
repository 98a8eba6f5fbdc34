/*
 * Base for explorer folders that group resource nodes by type, optionally limited to one ItemType.
 * With no filter, refresh creates the MongoDB and SQL folders; except for Access Manager folders,
 * it also adds a task folder when the shareable-tasks flag is on and a queries folder. With a
 * filter, it creates only the matching folder. Each created folder is kept in a field that
 * findChildByType, getOwnFolder and hasChildren read, so they reflect the latest refresh and
 * return null for any folder never built.
 */
package app.explorer.nodes;

import app.sharing.ItemType;
import t3.utils.FeatureFlags;

public abstract class ConnectionFolder extends TreeNode {
    private MongoNode mongoFolder;
    private SqlNode sqlFolder;
    private TaskFolderNode taskFolder;
    private QueriesFolder bookmarkFolder;
    /**
     * Null means no filter; the value is fixed at construction and chooses which refresh path
     * runs.
     */
    private final ItemType itemType;

    public ConnectionFolder(String name, ItemType filterType) {
        super(name);
        itemType = filterType;
    }

    @Override
    public void refresh() {
        if (itemType == null) { // null means all
            synchronized (children) {
                children.clear();
                mongoFolder = new MongoNode(this);
                children.add(mongoFolder);
                sqlFolder = new SqlNode(this);
                children.add(sqlFolder);
                // Access Manager folders get only the connection nodes, with no task or query folders.
                if (!(this instanceof AccessManagerFolder)) {
                    // With the flag off, taskFolder keeps its previous value, which is null unless
                    // an earlier refresh set it.
                    if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
                        taskFolder = new TaskFolderNode(this);
                        children.add(taskFolder);
                    }
                    bookmarkFolder = new QueriesFolder(this);
                    children.add(bookmarkFolder);
                }
                children.forEach(TreeNode2::refresh);
            }
            return;
        }
        synchronized (children) {
            children.clear();
            // A type without a case here adds no child, which leaves the folder empty.
            switch (itemType) {
                case MONGODB_CONNECTION:
                    mongoFolder = new MongoNode(this);
                    children.add(mongoFolder);
                    break;
                case SQL_CONNECTION:
                    sqlFolder = new SqlNode(this);
                    children.add(sqlFolder);
                    break;
                case BOOKMARK:
                    bookmarkFolder = new QueriesFolder(this);
                    children.add(bookmarkFolder);
                    break;
                case TASK:
                    taskFolder = new TaskFolderNode(this);
                    children.add(taskFolder);
                    break;
            }
            children.forEach(TreeNode2::refresh);
        }
    }

    /**
     * @return the mongoFolder
     */
    public MongoNode getMongoFolder() {
        return mongoFolder;
    }

    /**
     * @return the sqlFolder
     */
    public SqlNode getSqlFolder() {
        return sqlFolder;
    }

    /**
     * @return the taskFolder
     */
    public TaskFolderNode getTaskFolder() {
        return taskFolder;
    }

    /**
     * @return the bookmarkFolder
     */
    public QueriesFolder getBookmarkFolder() {
        return bookmarkFolder;
    }

    /**
     * Gets the folder that represents the connection/resource type this folder manages
     * @return ContainerNode, can be null
     */
    public ContainerNode getOwnFolder() {
        // Returns null when no filter is set, because findChildByType rejects a null type.
        return findChildByType(itemType);
    }

    public ContainerNode findChildByType(ItemType p_type) {
        if (p_type == null) {
            return null;
        }
        ContainerNode node = null;
        // For example, TASK returns the task folder, which is null if the shareable-tasks flag was
        // off when refresh ran unfiltered.
        switch (p_type) {
            case MONGODB_CONNECTION:
                node = getMongoFolder();
                break;
            case SQL_CONNECTION:
                node = getSqlFolder();
                break;
            case BOOKMARK:
                node = getBookmarkFolder();
                break;
            case TASK:
                node = getTaskFolder();
                break;
        }
        return node;
    }

    @Override
    public boolean hasChildren() {
        // A filtered folder reports children only if its single type folder exists and has
        // children; an unfiltered folder always reports true.
        if (itemType != null) {
            ContainerNode child = findChildByType(itemType);
            return child != null && child.hasChildren();
        }
        return true;
    }
}
