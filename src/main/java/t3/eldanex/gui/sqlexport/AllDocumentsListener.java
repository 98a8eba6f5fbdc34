/*
 * Handles the "all documents" toolbar check item, keeping it and its "one document" partner
 * exclusive and passing the choice to the ActionDialog.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class AllDocumentsListener extends SelectionAdapter
{

	/**
	 * Field allDocuments.
	 */
	final ToolItem allDocuments;

	/**
	 * Field oneDocument.
	 */
	final ToolItem oneDocument;

	/**
	 * Field owner.
	 */
	final ActionDialog owner;

	AllDocumentsListener(final ActionDialog owner, final ToolItem allDocuments, final ToolItem oneDocument)
	{
		super();
		this.owner = owner;
		this.allDocuments = allDocuments;
		this.oneDocument = oneDocument;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final boolean value = allDocuments.getSelection();
		// If both items now share a state, the partner is flipped; e.g. unchecking "all" while
		// "one" is unchecked checks "one", so exactly one item stays checked.
		if (oneDocument.getSelection() == value)
		{
			oneDocument.setSelection(!value);
			oneDocument.setImage(IconRegistry2.getIcon(!value ? IconKey.DocumentToggled : IconKey.Document));
		}
		allDocuments.setImage(IconRegistry2.getIcon(value ? IconKey.DocumentsToggled : IconKey.Documents));
		// setShowAllDocuments ignores an unchanged value, so a click that lands on the current
		// mode does not rebuild.
		owner.setShowAllDocuments(value);
	}
}
