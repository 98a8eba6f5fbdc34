/*
 * Records a usage event when the selected tab's control is an explain plan panel, then passes the
 * event on to the default selection handling.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageTracker;
import t3.utils.explain.view.ExplainPlanPanel;

/**
 * Explain plan tab listener.
 *
 */
class ExplainPlanTabListener extends SelectionAdapter {
	
	final ProfilerPanel owner;

	/**
	 * Constructor.
	 *
	 * @param owner Owner.
	 */
	ExplainPlanTabListener(ProfilerPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Events without an item are skipped; the cast assumes the item is a CTabItem, so the
		// listener fits only a CTabFolder.
		if (null != e.item && ((CTabItem) e.item).getControl() instanceof ExplainPlanPanel) {
			UsageTracker.INSTANCE.logQueryProfilerOpenExplainPlan();
		}
		super.widgetSelected(e);
	}

}
