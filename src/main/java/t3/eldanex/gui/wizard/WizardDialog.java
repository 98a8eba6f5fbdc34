/*
 * Adapts the shared wizard dialog to WizardModel: it installs the application images as default
 * window icons, scales the suggested size, and exposes next, finish and cancel for ModelCallbacks
 * to call. Finishing is also allowed whenever the current page's state is final.
 */
package t3.eldanex.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

import t3.utils.LicenseChecker;
import t3.utils.swt.WidgetUtils;

/**
 * The dialog holding the wizard pages.
 *
 */
class WizardDialog extends t3.utils.gui.wizard.WizardDialog {
    final WizardModel model;

    public WizardDialog(WizardModel model, WizardHost host, int suggestedWidth, int suggestedHeight) {
        super(null /*parentShell*/, host);
        this.model = model;
        List<Image> images = new ArrayList<Image>();
        LicenseChecker.addApplicationImages(images);
        // setDefaultImages is static, so it applies to every window created afterwards, not just
        // this dialog.
        Window.setDefaultImages(images.toArray(new Image[0]));
        setPreferredSize(WidgetUtils.scaleWidth(suggestedWidth), WidgetUtils.scaleHeight(suggestedHeight));
    }

    public void goNext() {
        goToNextPage();
    }

    public void finishWizard() {
        triggerFinish();
    }

    public void cancelWizard() {
        this.cancelPressed();
    }

    @Override
    protected boolean canFinishCurrentPage() {
        // Assumes every page is a ModelPage; a page with no state yet falls back to the base rule.
        if (((ModelPage) this.getCurrentPage()).state == null) {
            return super.canFinishCurrentPage();
        }

        // The current page's own state being final is enough, even when the resolved state from
        // canFinish is not.
        return canFinish() || ((ModelPage) this.getCurrentPage()).state.isFinalState();
    }
}
