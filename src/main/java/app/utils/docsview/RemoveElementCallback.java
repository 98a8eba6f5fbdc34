package app.utils.docsview;

import java.util.List;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Takes the popped element out of the shown array once the server removed it.
 */
class RemoveElementCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final boolean fromTheEnd;
    final ArrayField array;

    RemoveElementCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, boolean fromTheEnd, ArrayField array) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.fromTheEnd = fromTheEnd;
        this.array = array;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        List<DocumentField2> elements = array.getElements();
        if (!elements.isEmpty()) {
            // $pop took the last (or the first) element; the others are renumbered by position.
            elements.remove(fromTheEnd ? elements.size() - 1 : 0);
            for (int i = 0; i < elements.size(); i++)
                elements.get(i).setName(String.valueOf(i));
        }
        callbacks.refreshView();
    }
}
