/*
 * SWT selection adapter that calls its consumer with null on each widget selection; the event is
 * not passed on, so consumers must not rely on their argument.
 */
package t3.utils.querymanager;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter
{
    final Consumer consumer;
    final HistoryBookmarkToolBar toolBar;

    ConsumerSelectionListener(HistoryBookmarkToolBar toolBar, Consumer consumer)
    {
        this.toolBar = toolBar;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        consumer.accept(null);
    }
}
