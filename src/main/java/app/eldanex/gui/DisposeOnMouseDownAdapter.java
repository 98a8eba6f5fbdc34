/*
 * Disposes the DisposableShell it was given on any mouse down, whichever button was pressed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** Any mouse down disposes the shell. */
class DisposeOnMouseDownAdapter extends MouseAdapter
{
    final DisposableShell shell;

    DisposeOnMouseDownAdapter(DisposableShell shell)
    {
        this.shell = shell;
    }

    public void mouseDown(MouseEvent event)
    {
        shell.dispose();
    }
}
