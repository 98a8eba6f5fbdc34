package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text field; deleting is always allowed.
 */
public class NumericVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        for (char c : e.text.toCharArray()) {
            if (!Character.isDigit(c)) {
                e.doit = false;
                return;
            }
        }
    }
}
