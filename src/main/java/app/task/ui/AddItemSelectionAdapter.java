/*
 * Adds the panel's selected connection or node to the panel's item list, formatted with its
 * display name, when the button is pressed. The viewer is then refreshed and the composite laid
 * out again so the new entry shows.
 */
package app.task.ui;

import java.io.IOException;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.tasks.IdFormatter;

class AddItemSelectionAdapter extends SelectionAdapter {

    final TaskListPanel panel;
    final Composite composite;

    AddItemSelectionAdapter(TaskListPanel panel, Composite composite) {
        this.panel = panel;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens unless the viewer reports a selection and the panel holds a selected
        // entry, so a press with nothing chosen adds no item.
        if (panel.viewer.getSelection() != null && panel.selected != null) {
            final UUID id = panel.selected.isConnection() ? panel.selected.getConnectionId() : panel.selected.getNodeId();
            final String name = panel.nameOf(id);
            try {
                panel.items.add(IdFormatter.getInstance().format(id, name));
            }
            catch (IOException ex) {
                // A formatting failure is rethrown unchecked, so no item is added and the refresh
                // and layout below are skipped.
                throw new RuntimeException(ex);
            }
            panel.viewer.refresh();
            composite.layout(true, true);
        }
    }
}
