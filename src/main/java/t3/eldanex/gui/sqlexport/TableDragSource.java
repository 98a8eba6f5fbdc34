package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.sqlexport.MigrationUnit;

/**
 * Drags the selected units within the unit table, to reorder them. The units are kept here for
 * the drop (see TableDropTarget); the text sent along names them.
 */
class TableDragSource extends DragSourceAdapter {
    final ExportUnitsPanel sqlTab;

    /** The units being dragged, or null outside a drag. */
    List<MigrationUnit> dragged;

    TableDragSource(ExportUnitsPanel sqlTab) {
        this.sqlTab = sqlTab;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        dragged = sqlTab.model.getSelectedUnits();
        event.doit = !dragged.isEmpty();
        sqlTab.dragSource = this;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        StringBuilder text = new StringBuilder();
        for (MigrationUnit unit : dragged) {
            text.append(unit.getSourceFullName()).append('\n');
        }
        event.data = text.toString();
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        dragged = null;
        sqlTab.dragSource = null;
    }
}
