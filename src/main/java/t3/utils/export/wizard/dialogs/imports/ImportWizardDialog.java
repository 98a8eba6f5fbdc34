package t3.utils.export.wizard.dialogs.imports;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.jobs.model.ImportType;
import t3.utils.export.model.ImportResult;
import t3.utils.export.model.ImportWizardModel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Asks which kind of import to start (JSON, CSV, SQL, BSON archive or folder, another
 * collection), offering the kinds given, in the order of ImportType. Confirming stores the choice
 * in the model and closes with OK (0); cancelling closes with CANCEL (1).
 */
public class ImportWizardDialog extends Dialog {

    private final ImportWizardModel model;
    private final Set<ImportType> offered;
    private ImportType chosen;

    public ImportWizardDialog(Shell parentShell, ImportWizardModel model, Set<ImportType> offered) {
        super(parentShell);
        this.model = model;
        this.offered = offered;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Import");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.createGrid().setMargins(15, 13).setSpacing(-1, 8).build());
        new Label(area, SWT.NONE).setText("Choose the kind of import:");
        Arrays.stream(ImportType.values()).filter(offered::contains).forEach(type -> {
            Button radio = new Button(area, SWT.RADIO);
            radio.setText(type.getDescription());
            radio.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            radio.addListener(SWT.Selection, e -> {
                if (radio.getSelection()) {
                    chosen = type;
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            });
        });
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setText("Next");
        getButton(IDialogConstants.OK_ID).setEnabled(chosen != null);
    }

    @Override
    protected void okPressed() {
        model.setResult(new ImportResult(chosen));
        super.okPressed();
    }
}
