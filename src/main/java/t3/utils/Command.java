package t3.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.PipelineStage;

/**
 * The "Specification" column of the aggregation viewer: the stage's body as JSON, in the text
 * font so its indentation lines up.
 */
class Command extends ColumnLabelProvider
{
	private final AggregationViewer viewer;

	Command(AggregationViewer viewer, Composite parent)
	{
		this.viewer = viewer;
	}

	@Override
	public String getText(Object element)
	{
		PipelineStage stage = viewer.unwrapStage(element);
		return stage == null ? "" : stage.getStageBody();
	}

	@Override
	public Font getFont(Object element)
	{
		return JFaceResources.getTextFont();
	}
}
