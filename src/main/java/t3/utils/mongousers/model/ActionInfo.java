package t3.utils.mongousers.model;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageHelper;

/**
 * A privilege action (find, insert, createIndex...) with the description the role editor shows.
 */
public class ActionInfo {

    private final String name;
    private String description;

    public ActionInfo(String name) {
        this(name, "");
    }

    public ActionInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Actions are the same when their names are, so a granted list can be searched by name. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ActionInfo && name.equals(((ActionInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /** The icon a privilege action is listed with in the role views. */
    public static Image getIcon() {
        return ImageHelper.getImage("t3/utils/Icons8/light/16x16/Privilege-color.png");
    }
}
