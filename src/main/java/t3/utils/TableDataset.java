package t3.utils;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;

/**
 * Lays the aggregation viewer's tree out again when a stage is expanded or collapsed, so the
 * column weights fit the rows shown.
 */
class TableDataset implements TreeListener
{
	private final AggregationViewer viewer;

	TableDataset(AggregationViewer viewer)
	{
		this.viewer = viewer;
	}

	@Override
	public void treeExpanded(TreeEvent event)
	{
		relayout();
	}

	@Override
	public void treeCollapsed(TreeEvent event)
	{
		relayout();
	}

	private void relayout()
	{
		viewer.pipelineViewer.getTree().getParent().layout(true, true);
	}
}
