/*
 * Shows an information dialog whenever the widget it is attached to is selected. The dialog warns
 * that changing the default Table View behaviour for embedded fields leaves view configurations
 * already saved per collection untouched, and tells how to apply the new defaults to one
 * collection. The dialog is parented to the shell of the stored composite.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import t3.utils.LicenseChecker;
import t3.utils.gui.dialogs.MessageDialogs;

class ExpandEmbeddedFieldsListener extends SelectionAdapter{
	/**
	 * Used only to find the shell the dialog opens over.
	 */
	final Composite parent;
final TableViewConfigPage owner;
		ExpandEmbeddedFieldsListener(TableViewConfigPage owner, Composite composite1) {
			this.owner = owner;
			this.parent = composite1;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The product name is fetched from LicenseChecker on every selection, so the message
			// is rebuilt on each click.
			MessageDialogs.open(parent
					.getShell(), "Expand embedded fields",
					"You're changing how the Table View should behave by default.\n\nFor collections that you have already opened, "
							+ LicenseChecker.getProductName()
							+ " remembers individual view configurations, which will not be affected by this change.\n\nIf you wish to apply the global defaults to a specific collection, you can do so by opening a Table View for this collection, right-clicking on the data and selecting 'Restore Default View'.",
					2, "PropertiesDialog_expand_embedded_fields_explain", new String[] {IDialogConstants.OK_LABEL}, 0, -1);
		}
	}// ExpandEmbeddedFieldsListener
