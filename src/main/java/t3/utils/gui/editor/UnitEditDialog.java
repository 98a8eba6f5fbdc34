package t3.utils.gui.editor;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.reschema.unit.ReschemaUnit;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.gui.wizard.WizardDialog;

/**
 * Edits one reschema unit in a dialog of its own: the unit's page is shown alone, and OK writes
 * the page's choices into the unit (its performFinish), so a cancelled dialog leaves the unit's
 * fetch options as they were. open() answers OK only when the unit was confirmed.
 */
public class UnitEditDialog extends WizardDialog {

    public UnitEditDialog(Shell parent, ReschemaUnit unit) {
        super(parent, new UnitWizard(unit));
    }

    /** The one-page wizard behind the dialog; the window is titled after the unit's page. */
    private static final class UnitWizard extends BaseWizard {

        private final ReschemaUnit page;

        UnitWizard(ReschemaUnit page) {
            this.page = page;
            setWindowTitle(page.getTitle());
            registerPage(page);
        }

        @Override
        public String getFinishLabel() {
            return "OK";
        }

        @Override
        public boolean performFinish() {
            return page.performFinish();
        }
    }
}
