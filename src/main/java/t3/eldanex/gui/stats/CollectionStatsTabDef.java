/*
 * Saved descriptor for a collection statistics tab: built empty or from a map, it reports type
 * "CollectionStatsTab" at version 1, and instantiate delegates to createTab, which passes itself
 * and the state store to a new CollectionStatsTab.
 */
package t3.eldanex.gui.stats;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class CollectionStatsTabDef extends BaseTabDescriptor {

    public CollectionStatsTabDef() {
        super();
    }

    public CollectionStatsTabDef(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "CollectionStatsTab";
    }

    public CollectionStatsTab createTab(StateStore state) {
        return new CollectionStatsTab(this, state);
    }

    @Override
    public TabLayoutData instantiate(StateStore state) {
        return createTab(state);
    }
}
