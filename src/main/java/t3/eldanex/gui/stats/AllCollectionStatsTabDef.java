/*
 * Describes a saved all-collections statistics tab, restorable empty or from a map; it reports
 * type "AllCollectionStatsTab" at version 1, and instantiate hands the state store to createTab,
 * which builds an AllCollectionStatsTab from this descriptor.
 */
package t3.eldanex.gui.stats;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class AllCollectionStatsTabDef extends BaseTabDescriptor {

    public AllCollectionStatsTabDef() {
        super();
    }

    public AllCollectionStatsTabDef(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AllCollectionStatsTab";
    }

    public AllCollectionStatsTab createTab(StateStore state) {
        return new AllCollectionStatsTab(this, state);
    }

    @Override
    public TabLayoutData instantiate(StateStore state) {
        return createTab(state);
    }
}
