package t3.eldanex.gui.intellishell.script.tab;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.intellishell2.IntelliShellPanel;
import t3.eldanex.gui.model.ScriptJob;
import t3.spec.IntelliShellScriptSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * A saved IntelliShell script task opened in a tab: the script task panel listing the units of the
 * task's script job.
 */
public class IntelliShellTab extends IntelliShellPanel {

    public static IntelliShellTab create(ClientHandle context, AppTabItem item, ScriptJob scriptJob,
                                         IntelliShellScriptSpec spec) {
        IntelliShellTab tab = new IntelliShellTab(context);
        tab.loadJob(scriptJob, spec.getSettings());
        return tab;
    }

    private IntelliShellTab(Composite parent) {
        super(parent);
    }

    /** Lists the units of the spec's script job in place of the ones shown, the saved one open. */
    public void loadSpec(IntelliShellScriptSpec spec) {
        loadJob(spec.getScriptJob(), spec.getSettings());
    }

    /** Opens the unit with the number (from 1) in the editor. */
    public void setActivePage(int page) {
        openUnit(page);
    }
}
