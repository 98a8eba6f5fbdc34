package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Update now": installs the downloaded update, which restarts the program.
 */
class ScopedPropertyStore extends SelectionAdapter {
    final UpdateReadyDialog owner;

    ScopedPropertyStore(UpdateReadyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent sel) {
        owner.updateManager.update();
        owner.setReturnCode(Dialog.OK);
        owner.close();
    }
}
