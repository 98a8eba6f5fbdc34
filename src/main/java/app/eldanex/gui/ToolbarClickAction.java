/*
 * On a toolbar button click, hides any open tooltip first, logs the click with the target's id for
 * usage tracking, and then runs the entry's action.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarClickAction extends SelectionAdapter {
    final FeatureMenuEntry entry;

    ToolbarClickAction(FeatureMenuEntry entry) {
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolBarManager.hideTooltip();
        t3.utils.analytics.UsageTracker.INSTANCE.logClickOnToolbarIcon(entry.getTarget().getId());
        entry.getAction().run();
    }
}
