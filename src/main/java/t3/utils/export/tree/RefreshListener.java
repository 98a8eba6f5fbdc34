package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls {@link CollectionTreeComposite#refresh()} in response to
 * {@code SelectionEvent}s.
 *
 */
class RefreshListener extends SelectionAdapter {
	
	final CollectionTreeComposite owner;

	/**
	 * Instantiates a new instance.
	 * 
	 * @param owner	the {@code CollectionTreeComposite} that
	 *              owns this listener.
	 */
	RefreshListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}
	
	/**
	 * Ignores the event details. owner.refresh() does nothing unless the first selected item is a
	 * ConnectionNode2.
	 */
	@Override 
	public void widgetSelected(SelectionEvent e) {
		owner.refresh();
	}
}
