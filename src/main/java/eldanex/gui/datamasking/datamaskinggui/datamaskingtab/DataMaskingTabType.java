package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.tabs.TabType;

/**
 * Tab type for the data masking tab.
 */
class DataMaskingTabType extends TabType {

    final DataMaskingTab tab;

    DataMaskingTabType(final DataMaskingTab tab) {
        this.tab = tab;
    }
    
    @Override
    public String getType() {
        // Fixed type key for this tab; changing it changes how the tab type is recognized.
        return "DataMaskingTab";
    }
}
