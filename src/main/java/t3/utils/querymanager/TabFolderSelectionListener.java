package t3.utils.querymanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tells the manager dialog which of its tabs was selected.
 */
class TabFolderSelectionListener extends SelectionAdapter
{
    final HistoryBookmarkManagerDialog dialog;

    TabFolderSelectionListener(HistoryBookmarkManagerDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.onTabSelected(e);
    }
}
