package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.spec.DataMaskingSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The content of a Data Masking tab: the units panel ({@link DataMaskingTab2}).
 */
public class DataMaskingTab extends TabContentComposite {

    final DataMaskingTab2 tab2;

    DataMaskingTab(Composite parent, DataMaskingTab2 tab2) {
        super(parent, SWT.NONE);
        this.tab2 = tab2;
        tab2.createControls(this);
        Menu menu = new Menu(tab2.viewer.getTable());
        tab2.viewer.getTable().setMenu(menu);
        menu.addMenuListener(new DataMaskingMenuListener(this, menu));
    }

    /**
     * A tab with a unit for every collection of the spec's database, on the spec's connection,
     * which must be open.
     */
    public static TabContentComposite create(ClientHandle parent, AppTabItem tabItem, String database, DataMaskingSpec spec) {
        Connection3 connection = ConnectionManager.getInstance().findById(spec.getMaskingSource().getConnectionId());
        List names = new ArrayList();
        for (String collection : connection.getDatabase(database).listCollectionNames()) {
            names.add(Pair.create(database, collection));
        }
        return (TabContentComposite) DataMaskingTab2.create(parent, tabItem, connection, names);
    }
}
