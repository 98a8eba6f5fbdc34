/*
 * Describes the data masking tab to the tab layout framework: its type key "DataMaskingTab", order
 * value 2, the DATA_MASKING license feature it reports, and an editor obtained by restoring
 * DataMaskingTab from the given state store with this descriptor.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

import t3.utils.LicenseFeature;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class DataMaskingTabDescriptor extends BaseTabDescriptor {

    public DataMaskingTabDescriptor() {
        super();
    }

    public DataMaskingTabDescriptor(Map config) {
        super(config);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public String getType() {
        return "DataMaskingTab";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.DATA_MASKING;
    }

    @Override
    public TabLayoutData createEditor(StateStore store) {
        return DataMaskingTab.restore(this, store);
    }
}
