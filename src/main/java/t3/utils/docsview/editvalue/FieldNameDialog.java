package t3.utils.docsview.editvalue;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a field name ("Rename Field"): empty names and names starting with '$' are refused, and
 * a period cannot be typed, since MongoDB reads it as a path separator.
 */
public class FieldNameDialog extends InputDialog {

    public FieldNameDialog(Shell parent, String title, String initialName) {
        super(parent, title, "Field name:", initialName, text -> {
            if (text == null || text.isEmpty())
                return "Please enter a field name.";
            if (text.startsWith("$"))
                return "Field names cannot start with '$'.";
            return null;
        });
    }

    @Override
    protected Control createDialogArea(org.eclipse.swt.widgets.Composite parent) {
        Control area = super.createDialogArea(parent);
        getText().addVerifyListener(new DotRejectVerifier(this));
        return area;
    }
}
