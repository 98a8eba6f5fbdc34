package app.utils.docsview;

import app.utils.uuid.async.AsyncTask;
import t3.utils.processing.ProcessedItem;
import t3.utils.processing.ResultProcessor;
import t3.utils.query.core.PagedQuery;

/**
 * Asks the server to explain a query at the processor's verbosity; the plan goes to result[0].
 */
class ProcessTask extends AsyncTask {

    final DocsViewControllerMongo host;
    final ResultProcessor processor;
    final PagedQuery source;
    final ProcessedItem[] result;

    ProcessTask(DocsViewControllerMongo host, ResultProcessor processor, PagedQuery source, ProcessedItem[] result) {
        this.host = host;
        this.processor = processor;
        this.source = source;
        this.result = result;
    }

    @Override
    public void execute() {
        result[0] = new ProcessedItem(processor, source.explain(processor.getVerbosity()));
    }
}
