package app.utils.docsview;

import app.utils.uuid.async.AsyncTask;
import t3.utils.mongo.compare.CompareSession;

/**
 * Runs a document comparison off the UI thread.
 */
class CompareTask extends AsyncTask {

    final DocsViewControllerMongo host;
    final CompareSession session;

    CompareTask(DocsViewControllerMongo host, CompareSession session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public void execute() {
        session.run();
        progress = session.getDifferingCount();
    }
}
