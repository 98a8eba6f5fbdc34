/*
 * Reuses the inherited storage dialog to pick the fields of weightedFields that should get a
 * weight, changing only its title and its message text.
 */
package t3.eldanex.gui.index.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField;
import t3.utils.gui.dialog.InMemoryStorage;

public class WeightedFieldsDialog extends InMemoryStorage {

  public WeightedFieldsDialog(Shell shell, DocumentField weightedFields) {
      super(shell, weightedFields );
      setDialogTitle("Choose Weighted Field(s)");
  }

  @Override
  protected Control createDialogArea(Composite parent) {

      // The superclass builds the dialog area first, so the inherited messageLabel exists before
      // its text is replaced.
      Control superParent = super.createDialogArea(parent);

      messageLabel.setText("Or choose fields for which you want to set a weight");

      return superParent;

  }

}
