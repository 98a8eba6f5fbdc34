package t3.utils.gui.updatedialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Remind me on next start" for licensed users, who may put updates off without limit.
 */
class RemindOnNextStartFromUpdateListener extends SelectionAdapter {
    final SkippableUpdateDialog owner;

    RemindOnNextStartFromUpdateListener(SkippableUpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent sel) {
        owner.updateManager.remindMeOnNextStart(true);
        owner.close();
    }
}
