/*
 * Callback set for table events in which every method has an empty default, so an implementation
 * overrides only the events it needs. Extending SWT's FocusListener lets the same object also
 * receive focus events.
 */
package t3.utils.table;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

public interface TableListener extends FocusListener {

    default void focusGained(final FocusEvent e) {
    };

    default void focusLost(final FocusEvent e) {
    };

    default void onMouseDoubleClick(final MouseEvent me) {
    };

    default void keyPressed(final KeyEvent e) {
    }

    default void onSelectionChanged() {
    };

    default void onMenuShow(final Menu menu) {
    };

    default void onMenuHide(final Menu menu) {
    }

    default void dispose() {
    }

    default void onVisibilityChanged(final boolean visible) {
    };

}
