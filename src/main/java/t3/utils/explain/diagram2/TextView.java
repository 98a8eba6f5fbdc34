package t3.utils.explain.diagram2;

import t3.utils.plan.view.HoverTextView;

/**
 * The text diagram without a widget: keeps the text last drawn, for {@link Step#renderToText}.
 */
public class TextView extends HoverTextView
{
	private String text = "";

	public TextView()
	{
		super(null);
	}

	@Override
	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
