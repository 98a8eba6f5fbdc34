/*
 * Passes each widget selection event to a supplied Consumer, so that selection handling can be
 * given as a lambda.
 */
package app.utils.docsview;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionAdapter extends SelectionAdapter
{
    final Consumer handler;

    ConsumerSelectionAdapter(Consumer handler)
    {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The raw SelectionEvent goes to the handler as it is.
        handler.accept(event);
    }
}
