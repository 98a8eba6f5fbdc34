package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Skip this version": no more offers of this version.
 */
class Command extends SelectionAdapter {
    final SkippableUpdateDialog owner;

    Command(SkippableUpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent sel) {
        owner.updateManager.skipThisVersion();
        owner.close();
    }
}
