/*
 * Runs after an asynchronous document removal. On error it shows that error under the key;
 * otherwise it removes the document soft or hard as chosen, detaches it and tells the viewer an
 * element was removed. Both paths end by refreshing the viewer.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.uuid.async.AbstractTask;

class DocumentRemoveTask extends AbstractTask {

    final DocumentViewer viewer;
    final String key;
    final boolean soft;
    final ArrayField document;
    final DocsViewControllerMongo host;

    DocumentRemoveTask(DocsViewControllerMongo host, final DocumentViewer viewer, final String key, final boolean soft, final ArrayField document) {
        this.host = host;
        this.viewer = viewer;
        this.key = key;
        this.soft = soft;
        this.document = document;
    }

    @Override
    public void run() {
        // A disposed viewer gets no error display and no refresh, and the document is left
        // untouched.
        if (this.viewer.isDisposed()) return;
        if (this.hasError()) {
            this.viewer.showError(this.key, this.getError());
        } else {
            if (this.soft) {
                this.document.removeSoft();
            } else {
                this.document.removeHard();
            }
            this.document.detach();
            this.viewer.notifyChange(this.document, ChangeKind.ELEMENT_REMOVED);
        }
        this.viewer.refreshView();
    }
}
