package t3.eldanex.gui.reschema;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.q.reschema.ReschemaSettings;
import t3.spec.ReschemaSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Reschema tab opened from a saved reschema task: the same tab as a new one, filled from the
 * task's settings. The settings hold the units under "units", each as its source ("source") and
 * its stored unit ("unit").
 */
public class ReschemaWizard extends ReschemaPanel {

    private ReschemaWizard(ClientHandle parent) {
        super(parent);
    }

    public static ReschemaWizard create(ClientHandle parent, AppTabItem item, ReschemaSpec spec) {
        var wizard = new ReschemaWizard(parent);
        wizard.setTitle(spec.getName());
        return wizard;
    }

    /** Adds the task's units to the tab. */
    public void loadSettings(ReschemaSpec spec) {
        var settings = spec.getSettings();
        Object stored = settings == null ? null : settings.get("units");
        if (!(stored instanceof List))
            return;
        for (Object entry : (List) stored) {
            var map = (Map) entry;
            addUnit(ReschemaSettings.fromMap((Map) map.get("unit")), ReschemaRef.fromMap((Map) map.get("source")));
        }
    }
}
