package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.document.DocumentField;
import app.utils.document.FieldContainer;
import t3.utils.transfer.fields.model.ImportSinkSource;

/**
 * Stores the pair of (field, context) and hands it to a sink.
 */
class ActionBinding {

    private final DocumentField document;
    private final FieldContainer context;

    private ActionBinding(final DocumentField document, final FieldContainer context) {
        this.document = document;
        this.context = context;
    }

    static ActionBinding of(final DocumentField document, final FieldContainer context) {
        return new ActionBinding(document, context);
    }

    /**
     * Passes the stored field and context unchanged to the target, so one binding can be applied
     * to several sinks.
     */
    final void applyTo(final ImportSinkSource target) {
        target.bind(this.document, this.context);
    }

}
