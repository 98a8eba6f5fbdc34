/*
 * When the owner's sizeText field loses focus while empty, it is refilled with the default page
 * size.
 */
package t3.utils.export.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PageSizeFocusListener extends FocusAdapter {
    final Command owner;

    PageSizeFocusListener(Command owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (owner.sizeText.getText().isEmpty()) {
            owner.sizeText.setText(PageSize.getDefaultSize().getSizeAsString());
            // A Modify event is fired explicitly so that listeners on sizeText react to the
            // restored value.
            owner.sizeText.notifyListeners(SWT.Modify, null);
        }
    }
}
