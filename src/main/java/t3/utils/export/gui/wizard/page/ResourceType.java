package t3.utils.export.gui.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.LicenseChecker;
import t3.utils.export.wizard.BaseExportWizard;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.swt.GridDataBuilder;

/**
 * The last page of the export wizards: the sources chosen and the export format, one radio button
 * per format with its description. A format the licence does not include cannot be chosen. The
 * choice is kept as the next run's default.
 */
public class ResourceType extends BaseWizardPage {

    protected final ExportWizardState state;

    public ResourceType(ExportWizardState state) {
        super("export_format_page");
        this.state = state;
        setTitle("Export format");
        setDescription("Choose the format of the export");
    }

    static boolean isLicensed(ExportFormat format) {
        return format.getAppFeature() == null || LicenseChecker.hasFeature(format.getAppFeature());
    }

    @Override
    protected void createPageContent(Composite parent) {
        Label summary = new Label(parent, SWT.WRAP);
        summary.setText(((BaseExportWizard) getWizard()).getSelectionSummary().getString());
        summary.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        for (ExportFormat format : ExportFormat.values()) {
            Button radio = new Button(parent, SWT.RADIO);
            boolean licensed = isLicensed(format);
            radio.setText(format.getDescriptionTitle() + (licensed ? "" : " (not included in your licence)"));
            radio.setToolTipText(format.getDescriptionExtra());
            radio.setEnabled(licensed);
            radio.setSelection(format == state.exportFormat && licensed);
            radio.addListener(SWT.Selection, e -> {
                if (radio.getSelection()) {
                    state.exportFormat = format;
                    DefaultStoreHolder.getDefault().scoped("ExportWizard").put("lastSelectedExportFormat", format.name());
                    setPageComplete(isPageComplete());
                    getContainer().updateButtons();
                }
            });
        }
    }

    @Override
    public boolean isPageComplete() {
        return state.exportFormat != null && isLicensed(state.exportFormat) && !state.sources.isEmpty();
    }
}
