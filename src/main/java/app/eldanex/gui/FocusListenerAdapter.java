/*
 * Reloads the outer combo's owner each time the widget it listens to gains focus, so the content
 * is fresh whenever the user enters it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusListenerAdapter extends FocusAdapter {
    final QueryState listener;
    final MappedCombo outer;

    FocusListenerAdapter(MappedCombo outer, QueryState listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void focusGained(FocusEvent e) {
        outer.owner.reload();
    }
}
