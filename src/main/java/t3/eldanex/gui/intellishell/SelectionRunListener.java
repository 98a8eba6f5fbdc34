/*
 * Calls runSelection on a query builder when the attached widget is selected; unlike
 * RunSelectionListener, it targets a query builder, not a panel.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRunListener extends SelectionAdapter {
    
    final IntelliShellQueryBuilder builder;

    SelectionRunListener(IntelliShellQueryBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        builder.runSelection();
    }
    
}
