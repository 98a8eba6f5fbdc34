/*
 * Selection handler that commits the source's pending selection and passes the committed value to
 * a caller-supplied consumer.
 */
package t3.eldanex.gui.intellishell;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for accepting selected value.
 */
class SelectionAcceptListener extends SelectionAdapter {
    final Consumer onAccept;
    final SelectionSource selectionSource;

    SelectionAcceptListener(SelectionSource interfacetype, Consumer consumer) {
        selectionSource = interfacetype;
        onAccept = consumer;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        // Must run before accept so selectedValue already holds the committed choice when the
        // consumer reads it.
        selectionSource.commitSelection();
        onAccept.accept(selectionSource.selectedValue);
    }
}
