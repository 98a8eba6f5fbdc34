package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.spec.DataMaskingSpec;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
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

    /** The tab's units and the connection they mask, kept with the session. */
    @Override
    public BaseTabDescriptor createType() {
        DataMaskingTabType type = new DataMaskingTabType(this);
        List<Map> units = new ArrayList<>();
        for (DataMaskingUnit unit : tab2.getUnits()) {
            Map map = unit.toMap();
            map.put("id", unit.getContext().getId().toString());
            units.add(map);
            type.put("connectionId", String.valueOf(unit.getContext().getConnectionId()));
        }
        type.put("units", units);
        return type;
    }

    /** The tab again from its saved state; the connection is opened when a unit needs it. */
    static DataMaskingTab restore(DataMaskingTabDescriptor saved, StateStore store) {
        UUID connectionId = UUID.fromString(saved.get("connectionId"));
        List<DataMaskingUnit> units = new ArrayList<>();
        for (Object map : (List) saved.get("units")) {
            DataMaskingContext context = new DataMaskingContext(UUID.fromString((String) ((Map) map).get("id")));
            context.setConnectionId(connectionId);
            units.add(DataMaskingUnit.fromMap(context, (Map) map));
        }
        return new DataMaskingTab(store.getValue("parent"), new DataMaskingTab2(
                name -> AppWindow.getInstance().getConnectionApp().openConnectionById(connectionId, false).getDatabase(name), units));
    }
}
