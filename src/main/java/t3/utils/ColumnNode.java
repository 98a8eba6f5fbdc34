package t3.utils;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * The "Operator" column of the aggregation viewer, e.g. $match.
 */
class ColumnNode extends ColumnLabelProvider
{
	private final AggregationViewer viewer;

	ColumnNode(AggregationViewer viewer, Composite parent)
	{
		this.viewer = viewer;
	}

	@Override
	public String getText(Object element)
	{
		PipelineStage stage = viewer.unwrapStage(element);
		return stage == null ? "" : stage.getStageName();
	}
}
