package t3.utils.validation;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a text field take only what isShortNumber accepts: each edit is checked on the text the
 * field would hold after it, and refused when that text does not pass.
 */
public abstract class ArrayValue implements VerifyListener {

    public abstract boolean isShortNumber(String text);

    @Override
    public void verifyText(VerifyEvent e) {
        String current = e.widget instanceof Text ? ((Text) e.widget).getText() : "";
        String next = current.substring(0, e.start) + e.text + current.substring(e.end);
        e.doit = isShortNumber(next);
    }
}
