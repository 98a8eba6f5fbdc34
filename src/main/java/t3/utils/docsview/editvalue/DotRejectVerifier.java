/*
 * Vetoes any SWT text change whose inserted or pasted text contains a period by clearing the
 * event's doit flag, so the whole change is dropped.
 */
package t3.utils.docsview.editvalue;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// disallow periods in text fields
class DotRejectVerifier implements VerifyListener {
    final FieldNameDialog owner;

    DotRejectVerifier(FieldNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void verifyText(VerifyEvent event) {
        if (event.text.indexOf('.') >= 0) {
            event.doit = false;
        }
    }
}
