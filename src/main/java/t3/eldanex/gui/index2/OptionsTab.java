package t3.eldanex.gui.index2;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.tree.IndexModel;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The index dialog's general options: unique, sparse, hidden (MongoDB 4.4 and later), time to
 * live and partial filter.
 */
public class OptionsTab extends IndexOptionsForm {

    private Button uniqueButton;
    private Button sparseButton;
    private Button hiddenButton;
    private Text ttlText;
    private Text partialFilterText;

    @Override
    protected void createFields(Composite parent) {
        uniqueButton = checkBox(parent, "Unique", "unique");
        sparseButton = checkBox(parent, "Sparse", "sparse");
        hiddenButton = checkBox(parent, "Hidden", "hidden");
        hiddenButton.setEnabled(!context.isReadOnly() && context.isServerVersionAtLeast());
        ttlText = text(parent, "Expire after (seconds):", () -> changed("expireAfterSeconds", integerOf(ttlText)));
        partialFilterText = text(parent, "Partial filter:", () -> changed("partialFilterExpression", documentOf(partialFilterText)));
    }

    @Override
    protected void show(IndexModel model) {
        select(uniqueButton, model.getOption("unique"));
        select(sparseButton, model.getOption("sparse"));
        select(hiddenButton, model.getOption("hidden"));
        show(ttlText, model.getOption("expireAfterSeconds"));
        show(partialFilterText, model.getOption("partialFilterExpression"));
    }

    /**
     * The TTL must be a whole number of seconds, not negative, and the partial filter a JSON
     * document; otherwise the user is told and false is returned.
     */
    public boolean validate() {
        if (form == null || form.isDisposed()) {
            return true;
        }
        Object ttl = integerOf(ttlText);
        if (ttl != null && (!(ttl instanceof Integer) || (Integer) ttl < 0)) {
            MessageDialogs.openError(form.getShell(), "Invalid data", "Expire after must be a whole number of seconds, 0 or more.");
            return false;
        }
        Object filter = documentOf(partialFilterText);
        if (filter != null && !(filter instanceof Document)) {
            MessageDialogs.openError(form.getShell(), "Invalid data", "The partial filter must be a JSON document, e.g. { \"age\": { \"$gt\": 18 } }.");
            return false;
        }
        return true;
    }
}
