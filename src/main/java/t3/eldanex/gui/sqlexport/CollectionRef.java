package t3.eldanex.gui.sqlexport;

/**
 * A collection or view picked in the CollectionPickerDialog: its database and name. Its id is the
 * namespace (database.name) by which the connection tree finds the node again.
 */
public class CollectionRef {

    private final String database;
    private final String name;

    public CollectionRef(String database, String name) {
        this.database = database;
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return database + "." + name;
    }
}
