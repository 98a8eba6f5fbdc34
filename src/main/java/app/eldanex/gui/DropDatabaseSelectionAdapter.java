/*
 * On selection, calls copySelectedDatabases on the owner's app window; the event itself is not
 * read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the app window's drop database action. */
class DropDatabaseSelectionAdapter extends SelectionAdapter
{
    final DatabaseMenuOwner owner;

    DropDatabaseSelectionAdapter(DatabaseMenuOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.appWindow.copySelectedDatabases();
    }
}
