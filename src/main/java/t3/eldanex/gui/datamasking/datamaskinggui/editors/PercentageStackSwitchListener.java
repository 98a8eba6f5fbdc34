package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the fixed percentage row of the subtract-percentage panel while its checkbox is checked,
 * else the interval row.
 */
class PercentageStackSwitchListener extends SelectionAdapter {

    final SubtractNumericValueEditor owner;
    final StackLayout layout;
    final Composite fixedPanel;
    final Composite intervalPanel;
    final Composite container;

    PercentageStackSwitchListener(SubtractNumericValueEditor owner, StackLayout layout, Composite fixedPanel,
            Composite intervalPanel, Composite container) {
        this.owner = owner;
        this.layout = layout;
        this.fixedPanel = fixedPanel;
        this.intervalPanel = intervalPanel;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        layout.topControl = owner.useFixedPercentageCheckbox.getSelection() ? fixedPanel : intervalPanel;
        container.layout();
    }
}
