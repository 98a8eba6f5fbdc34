/*
 * Swaps the visible panel of an AddPercentageEditor's StackLayout on each checkbox selection. It
 * shows firstPanel when the owner's checkbox is checked and secondPanel otherwise, then copies the
 * state into owner.useFixedPercentage. AddPercentageEditor passes the fixed panel first and the
 * random panel second.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class LayoutToggleListener extends SelectionAdapter {

  final StackLayout layout;
  final Composite firstPanel;
  final Composite secondPanel;
  final Composite container;
  final AddPercentageEditor owner;

  LayoutToggleListener(AddPercentageEditor owner, StackLayout layout, Composite firstPanel,
                       Composite secondPanel, Composite container) {
    this.owner = owner;
    this.layout = layout;
    this.firstPanel = firstPanel;
    this.secondPanel = secondPanel;
    this.container = container;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    boolean selection = owner.useFixedCheckbox.getSelection();
    layout.topControl = (selection) ? firstPanel : secondPanel;
    layout.topControl.setVisible(true);
    // A new topControl only appears after the container is laid out again.
    container.layout();
    owner.useFixedPercentage = selection;
  }
}
