package sync.view;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.DocumentField;

/**
 * The documents one pane of a sync view shows for the current page, in page order.
 */
public class DocumentList {

    private final List<DocumentField> items = new ArrayList<>();

    public void add(DocumentField document) {
        items.add(document);
    }

    public void clear() {
        items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public DocumentField getItem(int index) {
        return items.get(index);
    }

    /** A copy, so a viewer keeps its input when the page is reloaded meanwhile. */
    public List<DocumentField> toList() {
        return new ArrayList<>(items);
    }
}
