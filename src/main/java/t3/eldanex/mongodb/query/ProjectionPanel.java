package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.bson.Document;

import t3.eldanex.mongodb.query.state.ProjectionOperator;
import t3.eldanex.mongodb.query.state.ProjectionStateMember;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The projection section of a query builder: a row per projected field (name, operator,
 * included), a button that adds a row and one that starts over with a single empty row.
 */
public class ProjectionPanel extends Composite {

	/** The rows. */
	final QueryPanel container;
	/** The builder the section belongs to. */
	final ProjectionEditorHost editor;
	/** The first row after a reset, which gets the focus. */
	ProjectionFieldEditor fieldEditor;

	public ProjectionPanel(Composite parent, ProjectionEditorHost editor, QueryPanel.Controller controller) {
		super(parent, SWT.NONE);
		this.editor = editor;
		setLayout(LayoutBuilder.create().setColumns(3).setEqualWidth(false).setMargins(0, 0, 0, 0).build());

		Label title = new Label(this, SWT.NONE);
		title.setText("Projection");
		title.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
		Button add = new Button(this, SWT.PUSH);
		add.setText("Add field");
		add.addListener(SWT.Selection, e -> {
			ProjectionFieldEditor row = addField(new ProjectionStateMember());
			layoutRows();
			row.focusEditor();
		});
		Button reset = new Button(this, SWT.PUSH);
		reset.setText("Reset");
		reset.addSelectionListener(new ResetFieldListener(this));

		container = new QueryPanel(this, SWT.NONE, controller);
		container.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(3, 1).build());
		reset();
	}

	/** Removes every row and starts again with one empty row. */
	public void reset() {
		for (FieldEditorBase row : container.getEditors()) {
			row.dispose();
		}
		fieldEditor = addField(new ProjectionStateMember());
	}

	/**
	 * A row for the field, in place of the empty row a section starts with, or else after the
	 * others.
	 */
	public void addField(String name) {
		if (fieldEditor != null && !fieldEditor.isDisposed() && fieldEditor.fieldCombo.getText().isEmpty()) {
			fieldEditor.dispose();
		}
		ProjectionStateMember member = new ProjectionStateMember();
		member.setFieldName(name);
		fieldEditor = addField(member);
		layoutRows();
		container.controller().updateQuery();
	}

	ProjectionFieldEditor addField(ProjectionStateMember member) {
		return new ProjectionFieldEditor(container, container, member);
	}

	/**
	 * Rows for the fields of a projection document: 1 or true includes a field, 0 or false excludes
	 * it, {$slice: ...} slices it and any other value is kept as a custom projection.
	 */
	public void setProjection(Document projection) {
		for (FieldEditorBase row : container.getEditors()) {
			row.dispose();
		}
		fieldEditor = null;
		if (projection != null) {
			for (String field : projection.keySet()) {
				Object value = projection.get(field);
				ProjectionOperator operator = ProjectionOperator.INCLUDE;
				if (value instanceof Document && ((Document) value).containsKey("$slice")) {
					operator = ProjectionOperator.SLICE;
				} else if (value instanceof Document) {
					operator = ProjectionOperator.CUSTOM;
				} else if (Boolean.FALSE.equals(value) || value instanceof Number && ((Number) value).intValue() == 0) {
					operator = ProjectionOperator.EXCLUDE;
				}
				ProjectionStateMember member = new ProjectionStateMember();
				member.setFieldName(field);
				member.setProjectionOperator(operator);
				ProjectionFieldEditor row = addField(member);
				if (operator == ProjectionOperator.SLICE) {
					row.setValueForType(((Document) value).get("$slice"), operator);
				} else if (operator == ProjectionOperator.CUSTOM) {
					row.setValueForType(value, operator);
				}
				if (fieldEditor == null) {
					fieldEditor = row;
				}
			}
		}
		if (fieldEditor == null) {
			fieldEditor = addField(new ProjectionStateMember());
		}
		layoutRows();
	}

	/** The projection document of the included rows; empty when there is none. */
	public String getProjectionText() {
		return container.toDocumentString();
	}

	/** Reloads the field names the rows propose. */
	public void refreshItems() {
		container.getEditors().forEach(FieldEditorBase::refreshItems);
	}

	private void layoutRows() {
		container.layout(true, true);
		layout(true, true);
		container.controller().refreshLayout();
	}
}
