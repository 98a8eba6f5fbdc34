package t3.utils.gui.dialog;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.BaseProgressDialog;

/**
 * Lets the user tick fields of a schema that is already known; see {@link BaseProgressDialog}.
 */
public class InMemoryStorage extends BaseProgressDialog {

    public InMemoryStorage(Shell parent, DocumentField fields) {
        super(parent, fields);
    }
}
