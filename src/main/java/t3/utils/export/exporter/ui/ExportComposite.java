package t3.utils.export.exporter.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.spec.ExportSpec;
import t3.utils.export.format.panel.ExportConfigPanel;
import t3.utils.export.unit.ExportUnit;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The tab of a saved export task: the Export tab showing the task's units, which the task keeps
 * under "units" in the form ExportUnit.toMap writes.
 */
public class ExportComposite extends ExportConfigPanel {

    private ExportComposite(ClientHandle folder) {
        super(folder);
    }

    public static ExportComposite create(ClientHandle folder, AppTabItem item, ExportSpec spec) {
        ExportComposite composite = new ExportComposite(folder);
        composite.setTitle(spec.getName());
        return composite;
    }

    /** Shows the task's units; one that cannot be read is logged and left out. */
    public void loadSettings(ExportSpec spec) {
        List<ExportUnit> units = new ArrayList<>();
        Object saved = spec.getSettings().get("units");
        if (saved instanceof List) {
            for (Object map : (List) saved) {
                try {
                    units.add(ExportUnit.fromMap((Map) map));
                } catch (Exception e) {
                    Logger.warn(e, "Could not read an export unit of {}", spec.getName());
                }
            }
        }
        setUnits(units);
    }
}
