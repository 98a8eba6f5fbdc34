package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A sphere version picked in the combo is written into the model like the other geo fields.
 */
class SphereVersionSelectionListener extends SelectionAdapter {

    final GeoOptionsPanel panel;

    SphereVersionSelectionListener(GeoOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.applyChanges();
    }
}
