package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Tab type for the data masking tab: the saved state of an open tab, its units and their
 * connection, from which the descriptor rebuilds the tab after a restart.
 */
class DataMaskingTabType extends DataMaskingTabDescriptor {

    final DataMaskingTab tab;

    DataMaskingTabType(final DataMaskingTab tab) {
        this.tab = tab;
    }

    /** The saved state read back, before a tab exists. */
    DataMaskingTabType(final Map config) {
        super(config);
        this.tab = null;
    }
    
    @Override
    public String getType() {
        // Fixed type key for this tab; changing it changes how the tab type is recognized.
        return "DataMaskingTab";
    }
}
