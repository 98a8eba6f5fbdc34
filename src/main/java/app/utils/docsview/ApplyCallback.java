package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;
import sync.view.SyncViewContainer;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Ends the copy of one compared field to the target on the UI thread: the compare view is read again
 * from its first page when the target changed (or always, with refreshAlways); an error is shown.
 */
class ApplyCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final SyncViewContainer container;
    final boolean refreshAlways;
    final DocumentField2 node;

    ApplyCallback(DocsViewControllerMongo host, SyncViewContainer container, boolean refreshAlways, DocumentField2 node) {
        this.host = host;
        this.container = container;
        this.refreshAlways = refreshAlways;
        this.node = node;
    }

    @Override
    public void run() {
        if (container.isDisposed())
            return;
        if (hasError())
            MessageDialogs.showError(container.getShell(), "Apply to Target", getError());
        if (refreshAlways || progress > 0)
            container.goToPage(0);
    }
}
