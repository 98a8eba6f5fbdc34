package t3.eldanex.gui.q.reschema;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.BaseWizardPage;

/**
 * First page of the reschema wizard: whether the collection chosen next replaces the unit's source
 * or is merged into it. The other pages read the mode from the state on every move, so changing it
 * here reroutes the wizard.
 */
class ReschemaStartPage extends BaseWizardPage {

    private final ReschemaWizard wizard;
    private final ReschemaContext state;

    ReschemaStartPage(ReschemaWizard wizard, ReschemaContext state) {
        super("startPage");
        setTitle("Reschema source");
        setDescription("Choose what to do with the source collection");
        this.wizard = wizard;
        this.state = state;
    }

    /** A new source is chosen at once; a merge first shows the schema it is merged into. */
    @Override
    public IWizardPage getNextPage() {
        if (state.getSourceMode() == SourceMode.CHANGE_SOURCE)
            return wizard.sourcePage;
        return wizard.schemaPage;
    }

    @Override
    protected void createContent(Composite parent) {
        for (SourceMode mode : SourceMode.values()) {
            var button = new Button(parent, SWT.RADIO);
            button.setText(mode.description);
            button.setSelection(state.getSourceMode() == mode);
            button.addListener(SWT.Selection, e -> {
                if (button.getSelection()) {
                    state.setSourceMode(mode);
                    getWizard().getContainer().updateButtons();
                }
            });
        }
    }
}
