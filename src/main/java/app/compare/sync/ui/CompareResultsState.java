package app.compare.sync.ui;

import java.util.Map;

import t3.utils.LicenseFeature;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * State of {@link ComparisonResultsTab}
 */
public class CompareResultsState extends BaseTabDescriptor{

    /**
     * Construct a new instance.
     */
    public CompareResultsState() {
    }

    /**
     * Construct a new instance.
     * @param map The state stored in a reloadable format.
     */
    public CompareResultsState(Map<String, Object> map) {
        super(map);
    }

    @Override
    public int getCurrentVersion() {
        // Written with every saved state. ComparisonResultsTab.configFromState reads versions 1 to
        // 3 and throws on any other, so a new version needs a branch there.
        return 3;
    }

    @Override
    public String getType() {
        return "CompareResultsTab";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.COMPARE_AND_SYNC;
    }

    /**
     * The store must hold a Composite under "parent"; the restoring tab constructor casts it and
     * uses it as its parent.
     */
    public ComparisonResultsTab createTab(StateStore stateStore) {
        return new ComparisonResultsTab(this, stateStore);
    }

    /**
     * @param stateStore State store for tab state.
     * @return A new instance of the layout-data.
     */
    @Override
    public TabLayoutData createLayoutData(StateStore stateStore) {
        // The tab itself serves as the layout data.
        return createTab(stateStore);
    }

}
