/*
 * View factory that returns a TextView for both the main and the hover view and ignores the parent
 * composite, so a Step can render a plan to text without widgets.
 */
package t3.utils.explain.diagram2;

import org.eclipse.swt.widgets.Composite;

public class PlainExplainRenderer extends t3.utils.plan.view.ViewFactory
{
	public PlainExplainRenderer(Step step) {
		super(step);
	}

	public TextView createTextWidget(Composite parent) {
		return new TextView();
	}

	@Override
	public t3.utils.plan.view.HoverTextView newHoverTextView(Composite parent) {
		return createTextWidget(parent);
	}

	@Override
	public AbstractView newView(Composite parent) {
		return createTextWidget(parent);
	}
}
