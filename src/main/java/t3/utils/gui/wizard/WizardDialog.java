package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog that shows a wizard: JFace's wizard dialog with the wizard's own finish label or
 * button row, a size set before opening, and steps that pages and models can trigger.
 */
public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

    private Point preferredSize;

    public WizardDialog(Shell parent, IWizard wizard) {
        super(parent, wizard);
    }

    /**
     * A dialog with the given frame. The three flags are the caller's wishes for page creation
     * and tabs; this dialog always creates pages as the wizard asks and shows one page area.
     */
    public WizardDialog(Shell parent, IWizard wizard, WizardStyle style, boolean createOnDemand, boolean multiTab,
            boolean emptyWizard) {
        super(parent, wizard);
        setHelpAvailable(style == WizardStyle.HELP);
    }

    /** Size of the dialog when it opens, instead of the size its pages ask for. */
    public void setPreferredSize(int width, int height) {
        preferredSize = new Point(width, height);
    }

    @Override
    protected Point getInitialSize() {
        return preferredSize != null ? preferredSize : super.getInitialSize();
    }

    public void setSize(int width, int height) {
        setPreferredSize(width, height);
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setSize(width, height);
        }
    }

    public void setLocation(int x, int y) {
        if (getShell() == null) {
            create();
        }
        getShell().setLocation(x, y);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        IWizard wizard = getWizard();
        if (wizard instanceof BaseWizard) {
            ((BaseWizard) wizard).setStandardButtons(bar -> super.createButtonsForButtonBar(bar));
            ((BaseWizard) wizard).buildButtonArea(parent);
        } else {
            super.createButtonsForButtonBar(parent);
        }
        Button finish = getButton(IDialogConstants.FINISH_ID);
        if (finish != null && wizard instanceof BaseWizard) {
            finish.setText(((BaseWizard) wizard).getFinishLabel());
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        Button finish = getButton(IDialogConstants.FINISH_ID);
        if (finish != null && getCurrentPage() != null) {
            finish.setEnabled(canFinishCurrentPage());
        }
    }

    /** Whether the wizard as a whole can finish. */
    protected boolean canFinish() {
        return getWizard().canFinish();
    }

    /** Whether Finish is enabled on the current page: by default when the wizard can finish. */
    protected boolean canFinishCurrentPage() {
        return canFinish();
    }

    protected void goToNextPage() {
        IWizardPage page = getCurrentPage();
        if (page != null && page.getNextPage() != null) {
            nextPressed();
        }
    }

    protected void triggerFinish() {
        finishPressed();
    }
}
