package app.eldanex.gui;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.utils.tree.ConnectionNode2;

/**
 * Drags the selected tree nodes as plain text: one name per line, so a drop into an editor gives
 * the collection or database names. The type tells the drop targets of the application what is
 * dragged.
 */
class DragSourceHandler extends DragSourceAdapter {
    final DatabaseMenuOwner owner;
    final String type;
    final Supplier<List> selection;

    DragSourceHandler(DatabaseMenuOwner owner, String type, Supplier<List> selection) {
        this.owner = owner;
        this.type = type;
        this.selection = selection;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = !selection.get().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = ((List<Object>) selection.get()).stream()
                    .filter(ConnectionNode2.class::isInstance)
                    .map(node -> ((ConnectionNode2) node).getName())
                    .collect(Collectors.joining(System.lineSeparator()));
        }
    }
}
