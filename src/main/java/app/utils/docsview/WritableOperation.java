/*
 * Base for asynchronous operations that change data. prepare logs and throws an AsyncException
 * while the host view is read-only.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import app.utils.uuid.async.AsyncTask;

abstract class WritableOperation extends AsyncTask {

    final DocsViewControllerMongo host;

    WritableOperation(DocsViewControllerMongo host) {
        this.host = host;
    }

    @Override
    protected void prepare() throws AsyncException {
        if (this.host.isReadOnly()) {
            Logger.debug("Operation blocked due to read-only status");
            throw new AsyncException("View has been set to read-only");
        }
    }
}
