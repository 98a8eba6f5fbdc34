package t3.utils.export.gui.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.source.AggregationQueryExportSource;
import t3.utils.export.source.ByteLengthWeigher;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;

/**
 * The page of an export of a query's result: the database and collection queried on the wizard's
 * connection and the query (a find filter document, or an aggregation pipeline array). The one
 * source of the export is rebuilt from the fields on every change.
 */
public class DocumentValue extends BaseWizardPage {

    protected final ExportWizardState state;
    private Text databaseText;
    private Text collectionText;
    private Text queryText;

    public DocumentValue(ExportWizardState state) {
        super("export_query_page");
        this.state = state;
        setTitle("Query");
        setDescription("The collection and the query whose result is exported");
    }

    @Override
    protected void createPageContent(Composite parent) {
        new Label(parent, SWT.NONE).setText("Database:");
        databaseText = new Text(parent, SWT.BORDER);
        databaseText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(parent, SWT.NONE).setText("Collection:");
        collectionText = new Text(parent, SWT.BORDER);
        collectionText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(parent, SWT.NONE).setText(state.sourceType == ExportSourceType.AGGREGATE_QUERY
                ? "Pipeline (a JSON array of stages):" : "Filter (a JSON document):");
        queryText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        queryText.setText(state.sourceType == ExportSourceType.AGGREGATE_QUERY ? "[]" : "{}");
        queryText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 120).build());
        databaseText.addModifyListener(e -> updateSource());
        collectionText.addModifyListener(e -> updateSource());
        queryText.addModifyListener(e -> updateSource());
    }

    private void updateSource() {
        state.sources.clear();
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        if (state.connection != null && !database.isEmpty() && !collection.isEmpty()) {
            String query = queryText.getText().trim();
            state.sources.add(state.sourceType == ExportSourceType.AGGREGATE_QUERY
                    ? new AggregationQueryExportSource(state.connection.getId(), database, collection, query)
                    : new ByteLengthWeigher(state.connection.getId(), database, collection, query));
        }
        setPageComplete(isPageComplete());
        if (getContainer() != null) {
            getContainer().updateButtons();
        }
    }

    @Override
    public boolean isPageComplete() {
        return state.sources.size() == 1;
    }
}
