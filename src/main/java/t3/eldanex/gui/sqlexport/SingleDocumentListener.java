/*
 * Handles the "one document" toolbar check item, keeping it and the "all documents" item exclusive
 * and passing the inverse choice to the ActionDialog.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class SingleDocumentListener extends SelectionAdapter
{
	/**
	 * Field doc.
	 */
	final ToolItem doc;

	/**
	 * Field alldocs.
	 */
	final ToolItem alldocs;

	/**
	 * Field owner.
	 */
	final ActionDialog owner;

	SingleDocumentListener(final ActionDialog owner, final ToolItem doc, final ToolItem alldocs)
	{
		super();
		this.owner = owner;
		this.doc = doc;
		this.alldocs = alldocs;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final boolean value = doc.getSelection();
		// If both items now share a state, the partner is flipped; e.g. unchecking "one" while
		// "all" is unchecked checks "all".
		if (alldocs.getSelection() == value)
		{
			alldocs.setSelection(!value);
			alldocs.setImage(IconRegistry2.getIcon(!value ? IconKey.DocumentsToggled : IconKey.Documents));
		}
		doc.setImage(IconRegistry2.getIcon(value ? IconKey.DocumentToggled : IconKey.Document));
		// Checking the single-document item means showAllDocuments is false, so the inverse of its
		// state is passed.
		owner.setShowAllDocuments(!value);
	}
}
