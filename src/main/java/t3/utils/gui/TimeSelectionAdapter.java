package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.transfer.Placeholder;

/**
 * Inserts the ${time} placeholder into the path field when the widget is selected.
 */
class TimeSelectionAdapter extends SelectionAdapter {
    final ConnectionHighlighter highlighter;

    TimeSelectionAdapter(ConnectionHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public void widgetSelected(SelectionEvent obj) {
        this.highlighter.select(Placeholder.TIME);
    }
}
