package t3.utils;

import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * The "Stage #" column of the aggregation viewer: the stage's position in the pipeline, from 1.
 */
class ArrayValue extends ColumnLabelProvider
{
	private final AggregationViewer viewer;

	ArrayValue(AggregationViewer viewer, Composite parent)
	{
		this.viewer = viewer;
	}

	@Override
	public String getText(Object element)
	{
		Object input = viewer.pipelineViewer.getInput();
		if (!(input instanceof Object[]))
		{
			return "";
		}
		int index = Arrays.asList((Object[]) input).indexOf(element);
		return index < 0 ? "" : String.valueOf(index + 1);
	}
}
