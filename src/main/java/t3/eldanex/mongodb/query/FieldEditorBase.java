package t3.eldanex.mongodb.query;

import org.eclipse.swt.widgets.Composite;

/**
 * One row of a query builder section (a projection field, for example). Rows live in a QueryPanel,
 * which orders them, lets them be dragged to another place and builds the section's text from the
 * rows that are included.
 */
public abstract class FieldEditorBase extends Composite {

	/** The panel the row belongs to. */
	protected final QueryPanel panel;

	protected FieldEditorBase(Composite parent, int style, QueryPanel panel) {
		super(parent, style);
		this.panel = panel;
	}

	/** The row as a "field: value" entry of the section's document. */
	public abstract String toProjectionString();

	/** Whether the row holds nothing to put into the query. */
	public abstract boolean isEmpty();

	/** Whether the row takes part in the query (its check box). */
	public abstract boolean isIncluded();

	public abstract void setIncluded(boolean included);

	/** Reloads the names the row proposes, after the field names changed. */
	public abstract void refreshItems();
}
