package t3.eldanex.gui.sqltab;

import java.util.Map;

import app.eldanex.gui.CollectionPanel;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;
import t3.utils.layout.TabState;

/**
 * The saved state of an SQL tab: editor settings, connection, title, selected result tab and the
 * database and collection its header shows. The tab is rebuilt from it on restore.
 */
public class SavedState extends TabState {

    static final String TYPE = "SqlTab";

    public SavedState() {
    }

    public SavedState(Map<String, Object> saved) {
        super(saved);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public TabLayoutData createLayout(StateStore store) {
        return new SqlTab(this, store);
    }

    /** Records what the header panel has selected, so the restored tab selects the same. */
    public void putCollectionPanel(CollectionPanel panel) {
        put("collectionPanel.database", panel.getSelectedDatabase());
        put("collectionPanel.collection", panel.getSelectedCollection());
    }
}
