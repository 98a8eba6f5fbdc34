package app.utils.docsview;

import java.util.List;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;
import sync.view.SyncViewContainer;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Ends the copy of several compared fields to the target on the UI thread: the compare view is read again
 * from its first page when the target changed (or always, with refreshAlways); an error is shown.
 */
class ApplyListCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final SyncViewContainer container;
    final boolean refreshAlways;
    final List<DocumentField2> nodes;

    ApplyListCallback(DocsViewControllerMongo host, SyncViewContainer container, boolean refreshAlways, List<DocumentField2> nodes) {
        this.host = host;
        this.container = container;
        this.refreshAlways = refreshAlways;
        this.nodes = nodes;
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
