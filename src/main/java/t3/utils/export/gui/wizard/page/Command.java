package t3.utils.export.gui.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.properties.DefaultStoreHolder;

/**
 * The first page of an export in a given format: where its documents come from (items of the
 * connection tree, a find query or an aggregation). The choice is kept as the next run's default.
 */
public class Command extends BaseWizardPage {

    protected final ExportWizardState state;
    private final ExportFormat format;

    public Command(ExportWizardState state, ExportFormat format) {
        super("export_source_type_page");
        this.state = state;
        this.format = format;
        setTitle("Export " + (format == null ? "" : format.getDescriptionTitle()));
        setDescription("Choose what to export");
    }

    @Override
    protected void createPageContent(Composite parent) {
        new Label(parent, SWT.NONE).setText("Export documents from:");
        addChoice(parent, ExportSourceType.CONNECTION_TREE_ITEM, "Items of the connection tree (servers, databases, collections)");
        addChoice(parent, ExportSourceType.FIND_QUERY, "The result of a find query");
        addChoice(parent, ExportSourceType.AGGREGATE_QUERY, "The result of an aggregation pipeline");
    }

    private void addChoice(Composite parent, ExportSourceType type, String text) {
        Button radio = new Button(parent, SWT.RADIO);
        radio.setText(text);
        radio.setSelection(state.sourceType == type);
        radio.addListener(SWT.Selection, e -> {
            if (radio.getSelection()) {
                state.sourceType = type;
                DefaultStoreHolder.getDefault().scoped("ExportWizard").put("lastSelectedNewSourceType", type.name());
                getContainer().updateButtons();
            }
        });
    }

    /** Whether the page cannot be left as it is: no source kind chosen, or a format the licence lacks. */
    public boolean hasErrors() {
        return state.sourceType == null || (format != null && !ResourceType.isLicensed(format));
    }

    @Override
    public boolean isPageComplete() {
        return !hasErrors();
    }
}
