/*
 * Tab descriptor for the index manager. It reports type "IndexManagerTab" and layout version 1,
 * stores the collection panel's selected database and collection under fixed keys, and, when the
 * layout asks for the tab, builds an IndexManagerTab bound to this descriptor and the given state
 * store.
 */
package t3.eldanex.gui.index;

import app.eldanex.gui.CollectionPanel;
import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class IndexManagerTabFactory extends BaseTabDescriptor {

    public IndexManagerTabFactory() {
    }

    /**
     * Builds the descriptor from an existing map through the base class.
     */
    public IndexManagerTabFactory(Map descriptor) {
        super(descriptor);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IndexManagerTab";
    }

    /** Records what the header panel has selected, so the restored tab selects the same. */
    public void savePanel(CollectionPanel panel) {
        put("collectionPanel.database", panel.getSelectedDatabase());
        put("collectionPanel.collection", panel.getSelectedCollection());
    }

    public IndexManagerTab createController(StateStore stateStore) {
        return new IndexManagerTab(this, stateStore);
    }

    @Override
    public TabLayoutData createTab(StateStore layoutStore) {
        // createTab delegates to createController, so both paths produce the same tab.
        return createController(layoutStore);
    }
}
