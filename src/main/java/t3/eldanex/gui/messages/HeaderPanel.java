/*
 * A two-column SWT container with no margins or spacing that fills its parent's grid cell and
 * holds the Command passed to its constructor.
 */
package t3.eldanex.gui.messages;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class HeaderPanel extends Composite {
  final Command options;

  public HeaderPanel(Command options, Composite parent) {
    super(parent, 0);
    this.options = options;

    setLayoutData(GridDataBuilder.createFilled().build());
    setLayout(LayoutBuilder.create().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(2).build());
  }
}
