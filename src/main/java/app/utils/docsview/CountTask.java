package app.utils.docsview;

import app.utils.uuid.async.AsyncTask;
import t3.utils.query.core.PagedQuery;

/**
 * Counts the documents a query matches into count[0], for the callback that runs afterwards.
 */
class CountTask extends AsyncTask {

    final DocsViewControllerMongo host;
    final long[] count;
    final PagedQuery source;

    CountTask(DocsViewControllerMongo host, long[] count, PagedQuery source) {
        this.host = host;
        this.count = count;
        this.source = source;
    }

    @Override
    public void execute() {
        count[0] = source.countMatches();
        progress = count[0];
    }
}
