package analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import analysis.query.AnalysisQueryBuilder;
import analysis.query.AnalysisWorker;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.SchemaNode;
import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import app.analysis.ui.FieldFilterProvider;
import t3.utils.DocumentConverter;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionManager;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Analysis Controller; controls and delegates user actions to the analysis
 * of schemas, receives results and triggers the update on the ui
 */
public class AnalysisManager extends AnalysisController {

    /**
     * Analyses are tracked per result tab in the inherited tasks map.
     */
    public AnalysisManager(final ConnectionManager connManager) {
        super(connManager);
    }


    /**
     * Run a new analysis and update the ui accordingly
     *
     * @param resultSink    the result sink
     * @param shell         the shell window
     * @param source        the source from where to read from
     * @param query         a query to pre-filter the source
     * @param sort          a sort expression to arrange documents
     * @param mode          how to limit the amount of documents to process
     * @param limit         how many documents to process
     * @param flatForNested {@code true} to collect array elements without their index
     */
    @Override
    public void runAnalysis(final AnalysisTab resultSink,
                            final Shell shell,
                            final AnalysisSource source,
                            final String query,
                            final String sort,
                            final AnalysisMode mode,
                            final int limit,
                            final boolean flatForNested) {

        // Without a shell there is no display to report to, so nothing is started.
        if (shell == null) {
            return;
        }
        if (resultSink == null) {
            return;
        }
        if (source == null) {
            Logger.warn("Tried to start an analysis without a source");
            return;
        }


        final Display display = shell.getDisplay();

        // The callback captures the display now, while the shell is known to be alive.
        final UiAnalysisCallback callback = new UiAnalysisCallback(this, resultSink, display, shell);
        final AnalysisWorker analysis = new AnalysisWorker(source,
                                                        query,
                                                        sort,
                                                        mode,
                                                        limit,
                                                        flatForNested,
                                                        callback);

        // create a wrapped runnable so that we have a reference to the running analysis
        final AnalysisTask wrapper = new AnalysisTask(this, analysis, null, analysis);
        // tasks is also modified from worker threads through removeTask, hence the lock.
        synchronized (this.tasks) {
            this.tasks.put(resultSink, wrapper);
        }

        final NamedThread analysisThread = new NamedThread(wrapper, "analysisTask");
        analysisThread.start();

        // start a monitor thread to update the progress bar
        final AnalysisProgressMonitor monitor = new AnalysisProgressMonitor(this, resultSink, analysis, wrapper);
        final NamedThread monitorThread = new NamedThread(monitor, "Analysis Progress Monitor");
        monitorThread.start();

    }

    /**
     * Starts an import using the ui for filtering all entries of a {@link SchemaNode}
     *
     * @param analysis      the provider of the filter
     * @param field         schema node with all entries to import
     */
    @Override
    public void runImport(final AnalysisResult analysis,
                          final SchemaNode field,
                          final Optional<FieldFilterProvider> customFilterTab,
                          final ConnectionTab resultSink) {

        if (this.dataSource == null) {
            return;
        }

        // create a new filter to 'cut' the data like in the analysis
        final Document filter = AnalysisQueryBuilder.buildFilter(analysis, field, customFilterTab);

        // dataSource receives the result together with the filter so it can read from the same
        // source that was analysed.
        this.dataSource.accept(analysis, DocumentConverter.toFilter(filter), resultSink);

    }


    /**
     * Export all entries in which the given field does not exist
     *
     * @param analysis      the provider of the filter
     * @param field         the field that must not exist
     */
    @Override
    public void runExport(final AnalysisResult analysis,
                          final FieldNode field,
                          final ConnectionTab resultSink) {

        // Without a data source the export is skipped silently.
        if (this.dataSource == null) {
            return;
        }

        // define export filter
        Document filter = new Document(field.getFullPath(),
                                       new Document("$exists", Boolean.valueOf(false)));

        // add all optional filter from ui
        final Object userQuery = analysis.getQuery();
        // A user query that is not a Document or is empty leaves only the "$exists": false filter,
        // e.g. {"a.b": {"$exists": false}}.
        if (userQuery instanceof org.bson.Document) {
            final Document f = (Document) userQuery;
            if (!f.isEmpty()) {
                // 'additional' filter is present, apply everything
                final List<Document> elements = new ArrayList<>();
                elements.add(f);
                elements.add(filter);

                // Both conditions must hold, e.g. {"$and": [userQuery, {"a.b": {"$exists":
                // false}}]}.
                filter = new Document("$and", elements);
            }
        }

        this.dataSource.accept(analysis, DocumentConverter.toFilter(filter), resultSink);
    }


    /**
     * Report the progress to the ui asynchronously on the display thread.
     *
     * @param analysis
     *            the analysis
     * @param resultSink           the result sink
     */
    final void reportProgress(final AnalysisWorker analysis, final AnalysisTab resultSink) {

        // The counters are read on the calling thread, so the UI shows a snapshot that does not
        // change while it is queued.
        final int processed = analysis.getProcessedCount();
        final long count = analysis.getDocumentCount();
        // The default display is used here rather than the shell's display captured by the
        // callback.
        final Display display = Display.getDefault();
        
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // check if the result sink has been disposed
                if (WidgetUtils.isDisposed(resultSink)) {
                    return;
                }

                // update the progress
                resultSink.onProgress(processed, count);
            }
        });

    }



}
