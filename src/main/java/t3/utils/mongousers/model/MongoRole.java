package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageHelper;

/**
 * A MongoDB role as the user manager reads and writes it: its name and database, where it comes
 * from, its own privileges and the roles it is made of, and what it inherits from those. A role is
 * identified by its name and database, as on the server.
 */
public class MongoRole {

    private String name;
    private String database;
    private RoleSource source;
    private List<PermissionNode> privileges = new ArrayList<>();
    private List<PermissionNode> inheritedPrivileges = new ArrayList<>();
    private final List<MongoRole> roles = new ArrayList<>();
    private final List<MongoRole> inheritedRoles = new ArrayList<>();

    public MongoRole() {
    }

    public MongoRole(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    /** Same as {@link #getDatabase()}. */
    public String getDatabaseName() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    /** Built in or user defined; null when the server did not say. */
    public RoleSource getSource() {
        return source;
    }

    public void setSource(RoleSource source) {
        this.source = source;
    }

    /** The role's own privileges, in a list callers add to. */
    public List<PermissionNode> getPrivileges() {
        return privileges;
    }

    /** The privileges the role has through the roles it is made of, in a list callers add to. */
    public List<PermissionNode> getInheritedPrivileges() {
        return inheritedPrivileges;
    }

    public void setInheritedPrivileges(List<PermissionNode> inheritedPrivileges) {
        this.inheritedPrivileges = inheritedPrivileges;
    }

    /** The roles this one is made of, in a list callers add to. */
    public List<MongoRole> getRoles() {
        return roles;
    }

    /** All roles this one inherits from, directly or not, in a list callers add to. */
    public List<MongoRole> getInheritedRoles() {
        return inheritedRoles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MongoRole)) {
            return false;
        }
        MongoRole other = (MongoRole) o;
        return Objects.equals(name, other.name) && Objects.equals(database, other.database);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, database);
    }

    /** The icon a role is listed with in the role and user views. */
    public Image getIconImage() {
        return ImageHelper.getImage("t3/utils/Icons8/light/16x16/Roles-color.png");
    }
}
