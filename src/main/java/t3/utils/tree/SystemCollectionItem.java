package t3.utils.tree;

/**
 * A collection the server keeps for itself ("system.users", "system.js"...), under its database's
 * system collections folder.
 */
public class SystemCollectionItem extends CollectionInfo {

    public SystemCollectionItem(String name, ConnectionNode2 folder) {
        super(name, folder);
    }

    public boolean isSystemUsers() {
        return "system.users".equals(getName());
    }

    public boolean isSystemRoles() {
        return "system.roles".equals(getName());
    }

    /** system.js holds the database's stored functions. */
    public boolean isStoredFunctionsCollection() {
        return "system.js".equals(getName());
    }

    public boolean isStoredFunctions() {
        return isStoredFunctionsCollection();
    }

    /** Only the stored functions may be edited directly. */
    public boolean isEditable() {
        return isStoredFunctionsCollection();
    }
}
