package app.utils.docsview.tableview;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;

/**
 * Drags the selected values out of a table view as shell JSON text, one value per line.
 */
final class TableDragSource extends DragSourceAdapter {

    final DocsTableView view;
    final Supplier<List> items;

    TableDragSource(DocsTableView view, Supplier<List> items) {
        this.view = view;
        this.items = items;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = !items.get().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            DocumentSerializer serializer = new DocumentSerializer();
            event.data = ((List<?>) items.get()).stream()
                    .filter(DocumentField2.class::isInstance)
                    .map(item -> serializer.serialize((DocumentField2) item))
                    .collect(Collectors.joining(System.lineSeparator()));
        }
    }
}
