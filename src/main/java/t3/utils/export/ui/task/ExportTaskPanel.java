package t3.utils.export.ui.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.spec.ExportSpec;
import t3.utils.export.format.panel.ExportConfigPanel;
import t3.utils.export.unit.ExportUnit;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Export tab of a saved export task: it shows the task's units, which the task keeps under
 * "units" in the form ExportUnit.toMap writes. The main window opens a new export from such a
 * tab instead of a new export wizard.
 */
public class ExportTaskPanel extends ExportConfigPanel {

    protected ExportTaskPanel(ClientHandle folder) {
        super(folder);
    }

    /** Shows the task's units; one that cannot be read is logged and left out. */
    public void loadSettings(ExportSpec spec) {
        setOutput(spec.getSettings().get("folder"), spec.getSettings().get("clipboard"));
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
