package t3.eldanex.gui.widgets.fields.options;

/**
 * How a settings field group lays out its fields: the width of the label column, and whether the
 * fields can be edited.
 */
public final class FieldOptions {

	private final int labelWidth;
	private final boolean editable;

	public FieldOptions(final int labelWidth, final boolean editable) {
		this.labelWidth = labelWidth;
		this.editable = editable;
	}

	public int getLabelWidth() {
		return labelWidth;
	}

	public boolean isEditable() {
		return editable;
	}
}
