package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Query Profiler entry: runs the caller's usage hook, then opens the profiler of the selected
 * database.
 */
class QueryProfilerListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final Runnable beforeOpen;

    QueryProfilerListener(DatabaseMenuOwner owner, Runnable beforeOpen) {
        this.owner = owner;
        this.beforeOpen = beforeOpen;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        beforeOpen.run();
        owner.appWindow.openQueryProfiler();
    }
}
