package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.DocumentRoot;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageHelper;

/**
 * A MongoDB user as the user manager reads and writes it: name and database, custom data, the
 * roles granted and the roles inherited through them. The password is only set when the user is
 * created or its password changed.
 */
public class MongoUser {

    private final String name;
    private final String databaseName;
    private String password;
    private DocumentRoot customData;
    private List<MongoRole> roles = new ArrayList<>();
    private final List<MongoRole> inheritedRoles = new ArrayList<>();

    public MongoUser(String name, String databaseName) {
        this.name = name;
        this.databaseName = databaseName;
    }

    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The new password to send; null or empty keeps the stored one. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The custom data document; null when the user has none. */
    public DocumentRoot getCustomData() {
        return customData;
    }

    public void setCustomData(DocumentRoot customData) {
        this.customData = customData;
    }

    /** The roles granted to the user. */
    public List<MongoRole> getRoles() {
        return roles;
    }

    public void setRoles(List<MongoRole> roles) {
        this.roles = roles;
    }

    /** Grants the roles the user does not hold yet. */
    public void addRoles(List<MongoRole> added) {
        for (MongoRole role : added) {
            if (!roles.contains(role)) {
                roles.add(role);
            }
        }
    }

    /** Takes the roles away; null takes none. */
    public void removeRoles(List<MongoRole> removed) {
        if (removed != null) {
            roles.removeAll(removed);
        }
    }

    public void addInheritedRole(MongoRole role) {
        inheritedRoles.add(role);
    }

    /**
     * A copy to edit in the user dialog: its role lists are its own, so the roles can be changed
     * without touching this user; the custom data document is shared.
     */
    public MongoUser copy() {
        MongoUser copy = new MongoUser(name, databaseName);
        copy.password = password;
        copy.customData = customData;
        copy.roles = new ArrayList<>(roles);
        copy.inheritedRoles.addAll(inheritedRoles);
        return copy;
    }

    /** The icon a user is listed with in the role and user views. */
    public static Image getIcon() {
        return ImageHelper.getImage("t3/utils/Icons8/light/16x16/User-color.png");
    }
}
