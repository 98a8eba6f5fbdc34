package t3.eldanex.gui.stats;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * Stored form of a database statistics tab (DatabaseStatsFactory): the connection, the view
 * settings and the database under "database".
 */
public class DatabaseStatsTabDescriptor extends BaseTabDescriptor {

    public DatabaseStatsTabDescriptor() {
        super();
    }

    /**
     * Rebuilds the descriptor from a stored value map.
     */
    public DatabaseStatsTabDescriptor(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "DatabaseStatsTab";
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    /**
     * Restores the tab through the DatabaseStatsFactory descriptor constructor.
     */
    @Override
    public TabLayoutData instantiate(StateStore state) {
        return new DatabaseStatsFactory(this, state);
    }
}
