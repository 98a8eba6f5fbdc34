/*
 * Hosts a one-column results area holding a RefreshStatusBar wired to the supplied refresher,
 * under a toolbar that is disabled along with its Execute button. Callers push the time of the
 * latest run through setTimestamp, which forwards it to the status bar.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.AbstractDocsComposite;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.RefreshStatusBar;

public class AggregationResultsPanel extends AbstractDocsComposite {
	
	protected Runnable refresher;
	private RefreshStatusBar resultsView;

	public AggregationResultsPanel(final Composite parent, final Runnable refresher) {
		super(parent, false);
		this.refresher = refresher;
		// Runs only after the refresher is stored, because initContent passes that field to the
		// RefreshStatusBar; calling it earlier would hand the bar null.
		initContent();
	}
	
	@Override
	protected void initContent() {
		content.setLayout(LayoutBuilder.create().margins(0, 0).columns(1).build());
		resultsView = new RefreshStatusBar
		(content, SWT.NONE, true, true, refresher);
		toolBar.setEnabled(false);
		
	}
	
	@Override
	protected void afterToolBarCreated() {
		final ToolItem execItem = new ToolItem(toolBar, SWT.PUSH);
		execItem.setImage(IconRegistry2.getIcon(IconKey.Run));
		execItem.setToolTipText("Execute");
		execItem.setEnabled(false);
		super.afterToolBarCreated();
	}
	
	public void setTimestamp(LocalDateTime timestamp) {
		resultsView.setTimestamp(timestamp);
	}
	
}
