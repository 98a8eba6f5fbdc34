package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The refresh item of a RefreshableResultsView: runs the view's command again.
 */
class FeatureFlags extends SelectionAdapter {

    final RefreshableResultsView view;

    FeatureFlags(RefreshableResultsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.rerun();
    }
}
