package t3.utils.mongousers.model;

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
}
