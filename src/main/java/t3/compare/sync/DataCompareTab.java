package t3.compare.sync;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

import app.compare.sync.ui.ByteLengthWeigher;
import app.compare.sync.ui.ComparisonJob;
import app.compare.sync.ui.ComparisonSet;
import t3.spec.DataCompareSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * A Compare &amp; Sync tab: the setup of one comparison set, saved as a task spec, whose pairs are
 * compared by the job runner of the window.
 */
public class DataCompareTab extends TabContentComposite {

    private final DataCompareSpec spec;
    private final ByteLengthWeigher setup;

    private DataCompareTab(ClientHandle folder, DataCompareSpec spec, ComparisonJob jobRunner) {
        super(folder, SWT.NONE);
        this.spec = spec;
        setLayout(new FillLayout());
        this.setup = new ByteLengthWeigher(this, folder, jobRunner);
        if (spec != null) {
            setTitle(spec.getName());
        }
    }

    /**
     * Builds the tab's content in the folder; the caller puts it on the tab item.
     *
     * @param select whether the tab item is selected right away
     */
    public static DataCompareTab create(ClientHandle folder, AppTabItem item, DataCompareSpec spec, ComparisonJob jobRunner, boolean select) {
        DataCompareTab tab = new DataCompareTab(folder, spec, jobRunner);
        if (select && item != null && !item.isDisposed()) {
            folder.setSelection(item);
        }
        return tab;
    }

    public DataCompareSpec getSpec() {
        return spec;
    }

    /** Shows the connections' databases and the set's comparisons. */
    public void setConnections(List sourceConnections, List targetConnections, ComparisonSet comparisonSet) {
        setup.setConnections(sourceConnections, targetConnections, comparisonSet);
    }
}
