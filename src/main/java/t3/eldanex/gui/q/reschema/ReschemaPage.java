package t3.eldanex.gui.q.reschema;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Wizard page naming the collection the unit's documents are written to. The name goes straight
 * into the unit's settings; the page is complete once it is not blank.
 */
public class ReschemaPage extends BaseWizardPage {

    protected final ReschemaContext state;

    public ReschemaPage(ReschemaContext state) {
        super("targetPage");
        setTitle("Target collection");
        setDescription("Name the collection the reshaped documents are written to");
        this.state = state;
    }

    @Override
    protected void createContent(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.create().setColumns(2).build());
        panel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.TOP)
            .setGrabExcessSpace(true, false)
            .build());

        new Label(panel, SWT.NONE).setText("Target collection:");
        var nameText = new Text(panel, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.CENTER)
            .setGrabExcessSpace(true, false)
            .build());
        var current = state.getSettings().getTargetCollectionName();
        nameText.setText(current == null ? "" : current);
        nameText.addModifyListener(e -> {
            state.getSettings().setTargetCollectionName(nameText.getText().trim());
            getWizard().getContainer().updateButtons();
        });
    }

    @Override
    public boolean isPageComplete() {
        return !Strings.isNullOrEmpty(state.getSettings().getTargetCollectionName());
    }
}
