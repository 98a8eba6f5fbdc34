/*
 * Reacts to tab switches in the aggregation panel, doing the work for the query-code and output
 * tabs lazily, when they are first viewed.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.StageNode;
import t3.utils.analytics.UsageTracker;

class AggregationTabListener extends SelectionAdapter {
	
	final AggregationPanel owner;
	
	AggregationTabListener (final AggregationPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Code is generated only while the owner's codeGenerated flag is false, but the usage
		// event is logged on every switch to this tab.
		if (owner.queryCodeTab == e.item) {
			if (!owner.codeGenerated)
				owner.generateCode();
			UsageTracker.INSTANCE.logOpenedQueryCodeTab(
					StageNode.AGGREGATION_EDITOR.getTabName(), AppWindow.getInstance().getLastCodeLanguage());
		}
		else if (owner.outputTab == e.item) {
				if (!owner.outputPopulated) 
					owner.populateOutput();
				
		}
	}
	
}
