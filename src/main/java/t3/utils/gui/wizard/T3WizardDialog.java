package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog under the name the main window's commands use.
 */
public class T3WizardDialog extends WizardDialog {

    public T3WizardDialog(Shell parent, IWizard wizard) {
        super(parent, wizard);
    }
}
