/*
 * Sets ActionDialog's selectedKind from the combo and refreshes its navigation and caret position.
 */
package t3.eldanex.gui.sqlexport;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.sqlexport.SqlCommand;

class ComboSelectionListener extends SelectionAdapter
{
	/**
	 * Field combo.
	 */
	final Combo combo;

	/**
	 * Field kinds.
	 */
	final List kinds;

	/**
	 * Field owner.
	 */
	final ActionDialog owner;

	ComboSelectionListener(final ActionDialog owner, final Combo combo, final List kinds)
	{
		super();
		this.owner = owner;
		this.combo = combo;
		this.kinds = kinds;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final int index = combo.getSelectionIndex();
		// The combo items were built from the same kinds list in the same order, so the selection
		// index maps directly to a command.
		owner.selectedKind = (SqlCommand) kinds.get(index);
		// Navigation runs first so that the document controls match the new kind before the caret
		// is moved for it.
		owner.updateNavigation();
		owner.reapplySelection();
	}
}
