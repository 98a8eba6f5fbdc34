/*
 * Base for explain diagram views: holds the composite it was created under and leaves releasing
 * resources to dispose, which Step calls once its parent is disposed.
 */
package t3.utils.explain.diagram2;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractView extends ScopedPropertyStore 
{

	private final Composite parentComposite;

	public AbstractView(Composite parent)
	{
		parentComposite = parent;
	}

	public Composite getParent()
	{
		return parentComposite;
	}

	public abstract void dispose();
}
