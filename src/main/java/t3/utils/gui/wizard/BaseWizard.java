package t3.utils.gui.wizard;

import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the application's wizards: pages are registered in order, the finish button can be
 * named, and a wizard may replace the dialog's button row with its own.
 */
public abstract class BaseWizard extends Wizard {

    private Consumer<Composite> standardButtons;

    protected BaseWizard() {
        setNeedsProgressMonitor(false);
    }

    /** Adds the page after the ones already there. */
    public <T extends IWizardPage> T registerPage(T page) {
        addPage(page);
        return page;
    }

    public <T extends IWizardPage> T addWizardPage(T page) {
        return registerPage(page);
    }

    /** Label of the button that finishes the wizard. */
    public String getFinishLabel() {
        return "&Finish";
    }

    /** How the dialog builds its standard Back, Next, Finish and Cancel buttons. */
    void setStandardButtons(Consumer<Composite> standardButtons) {
        this.standardButtons = standardButtons;
    }

    /** Builds the dialog's button row; a wizard may replace the standard buttons with its own. */
    public void buildButtonArea(Composite parent) {
        standardButtons.accept(parent);
    }
}
