package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.query.state.ProjectionStateMember;

/** The include check box of a projection row: takes the row into the query or leaves it out. */
class IncludeToggleListener extends SelectionAdapter {

	final ProjectionFieldEditor owner;
	final ProjectionStateMember projection;

	IncludeToggleListener(ProjectionFieldEditor editor, ProjectionStateMember projection) {
		owner = editor;
		this.projection = projection;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setIncluded(owner.includeButton.getSelection());
		owner.panel.controller().updateQuery();
	}
}
