/*
 * Opens the path of the stored resource with the operating system's default program through SWT
 * Program.launch when the item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchProgramAction extends SelectionAdapter {
    final t3.utils.Resources2 link;
    final MainMenuBuilder owner;

    LaunchProgramAction(MainMenuBuilder owner, t3.utils.Resources2 link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(link.getPath());
    }
}
