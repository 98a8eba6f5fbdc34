package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The delete button of a projection row: removes the row from its panel. */
class DeleteFieldListener extends SelectionAdapter {

	final ProjectionFieldEditor owner;

	DeleteFieldListener(ProjectionFieldEditor editor) {
		owner = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.panel.removeEditor(owner);
	}
}
