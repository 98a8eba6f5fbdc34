package t3.utils.export.format.context;

/**
 * Where generated source text is written: it knows the line break and the indentation of the
 * program being written, so that value serializers and code generators produce text laid out the
 * same way. Indentation is a stack: {@link #pushIndent()} goes one level deeper,
 * {@link #pushColumn()} aligns the following lines to the current column, {@link #popIndent()}
 * undoes either.
 */
public abstract class ExportContext {

	/** The line break of the program written. */
	public abstract String getNewline();

	/** The indentation a new line starts with at the current level. */
	public abstract String getIndent();

	public abstract void pushIndent();

	public abstract void popIndent();

	public abstract void pushColumn();

	/**
	 * Appends text to the buffer; each line break in the text ends the current line and starts the
	 * next one at the current indentation.
	 */
	public abstract void appendText(StringBuilder buffer, String text);
}
