/*
 * Shows a few source documents as JSON, scanned on a background thread. createContent stacks a
 * wait panel above a JSON editor. refreshPreview builds the source query, reads up to five
 * documents and passes them through shownDocuments. It serializes each one, then swaps the editor
 * to the top on the UI thread. The page becomes complete only once a preview exists, and
 * cancelling asks a running scan to stop.
 */
package t3.eldanex.gui.q.reschema;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.query.DocumentQuery;
import t3.utils.NamedThread;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import dbtool.utils.export.ExportFormat;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import app.utils.uuid.DocumentSerializer;

public class  MergePreviewPage extends BaseWizardPage {



    private ReschemaContext state;
    private Composite container;
    private EditorContext previewViewer;

    /**
     * Set by the scan thread and never reset here, so after the first preview the page stays
     * complete across later refreshes.
     */
    private boolean previewReady = false;
    /**
     * Written on cancel and read by the scan thread between documents; the scan clears it when it
     * stops early.
     */
    private boolean cancelRequested = false;
    private StackLayout pageLayout;



    protected MergePreviewPage(ReschemaContext state) {
        super("previewPage");

        setTitle("Merge preview");
        setDescription("Preview of the merged documents");
        this.state = state;
    }



    @Override
    protected void createContent(Composite parent)
    {
        getShell().setLayout(LayoutBuilder.create()
            .setMargins(0, 0)
            .build());

        parent.setLayout(LayoutBuilder.create()
            .setMargins(0, 0)
            .build());

        createPageHeader(parent, getTitle(), getDescription());

        container = new Composite(parent, SWT.NONE);
        // topControl selects which single child is visible: the wait panel or the preview editor.
        pageLayout = new StackLayout();
        container.setLayout(pageLayout);
        container.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());



        var infoPanel = new Composite(container, SWT.NONE);
        infoPanel.setLayout(LayoutBuilder.create()
            .setColumns(1)
            .setPadding(0, 0, 0, 0)
            .setMargins(0, 0)
            .build());

        infoPanel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .build());

        var imageLabel = new Label(infoPanel, SWT.NONE);
        imageLabel.setImage(IconRegistry2.getIcon(IconKey.Info));
        imageLabel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.CENTER, SWT.BOTTOM)
            .setGrabExcessSpace(true, true)
            .build());

        var textLabel = new Label(infoPanel, SWT.NONE);
        textLabel.setText("Scanning documents, please wait.");
        textLabel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.CENTER, SWT.TOP)
            .setGrabExcessSpace(true, true)
            .build());



        previewViewer = new EditorContext(container, SWT.NONE, EditorLanguage.JAVA_JSON,
            1025);
        previewViewer.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());

        previewViewer.setLayout(LayoutBuilder.create()
            .setMargins(10, 0)
            .build());

        // The wait panel shows first; the scan's UI callback replaces it with the editor.
        pageLayout.topControl = infoPanel;
        container.layout();
    }



    public void refreshPreview()
    {
        var connection = state.getConnection();

        DocumentQuery sourceQuery;

        // A DocumentQuery source node is rebuilt through toMap and fromMap and given the settings'
        // query; any other source gets a new query from the connection id, database, collection
        // and settings query.
        if (state.getSourceTree() instanceof DocumentQuery)
        {
            sourceQuery = (DocumentQuery)DocumentQuery.fromMap(state.getSourceTree().toMap());
            sourceQuery.setQuery(state.getSettings().getQuery());
        }
        else
        {
            sourceQuery = new DocumentQuery(connection.getId(), state.getDatabaseName(),
                state.getCollectionName(), state.getSettings().getQuery());
        }

        // Clears any cancel request left over from an earlier run before the new scan starts.
        cancelRequested = false;

        final var fetchMode = state.getOptions().getMode();
        final int limit = state.getOptions().getCount();

        var job = new NamedThread(() ->
        {
            // Only the first few documents are shown in the preview
            int maxPreviewDocuments = 5;
            var cursor = sourceQuery.execute(connection, fetchMode, limit).cursor();
            var documents = new ArrayList<Document>();
            while (cursor.hasNext())
            {
                // The size check comes before next(), so at most five documents are read, e.g. a
                // limit of 100 still stops after five.
                if (documents.size() >= maxPreviewDocuments)
                    break;

                // A cancel between documents ends the thread without touching the UI and clears
                // the flag for the next run.
                if (cancelRequested)
                {
                    cancelRequested = false;
                    return;
                }

                documents.add(cursor.next());
            }
            var list = new ArrayList<String>();
            var serializer = new DocumentSerializer()
                    .createFormat(ExportFormat.JSON_MONGO_SHELL);
            // Subclasses may reshape the scanned list here before each document is serialized as
            // mongo shell JSON.
            for (var document : shownDocuments(documents))
                list.add(serializer.serialize(document).text);
            previewReady = true;
            WidgetUtils.asyncExec(() -> {
                // The wizard may close while the scan runs; a disposed container leaves nothing to
                // update.
                if (WidgetUtils.isDisposed(container)) return;
                // Entries are joined with a comma and a newline, so two documents give
                // "{...},\n{...}".
                previewViewer.setText(String.join(",\n", list));
                pageLayout.topControl = previewViewer;
                container.layout();
                getWizard().getContainer().updateButtons();
            });
        }, "ReschemaTab::mergePreview");
        job.start();
    }

    /** The documents the page shows for the scanned ones: these themselves. */
    protected List<Document> shownDocuments(List<Document> documents) {
        return documents;
    }

    @Override
    public boolean isPageComplete() {

        return previewReady;
    }

    @Override
    public boolean performCancel() {

        cancelRequested = true;
        return super.performCancel();
    }
}
