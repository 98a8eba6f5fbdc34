package t3.utils.export.tree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Refills the context menu for the current selection each time it opens.
 */
class MenuShowListener extends MenuAdapter {

	final CollectionTreeComposite composite;

	MenuShowListener(final CollectionTreeComposite composite) {
		this.composite = composite;
	}

	@Override
	public void menuShown(final MenuEvent e) {
		composite.fillContextMenu();
	}
}
