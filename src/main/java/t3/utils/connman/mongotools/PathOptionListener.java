package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathOptionListener extends SelectionAdapter {
    final ToolSelector owner;

    PathOptionListener(ToolSelector owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Choosing the PATH option disables the custom path field and its picker.
        owner.setCustomEnabled(false);
    }
}
