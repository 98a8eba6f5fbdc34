package t3.utils.export.format.serializer;

import t3.utils.FormatOptions;
import t3.utils.export.format.context.ExportContext;

/**
 * Writes the values of one type (ObjectId, Date, Document...) as source text of one language.
 * Once registered with a {@link SerializerBase} it writes through that registry's
 * {@link ExportContext}, so its line breaks and indentation follow the program being written; a
 * serializer that belongs to no such registry appends its text as it is.
 */
public abstract class BaseValueSerializer {

	private SerializerBase registry;

	/** Called by {@link SerializerBase#register}: the registry whose writer this one writes to. */
	void attach(SerializerBase registry) {
		this.registry = registry;
	}

	public abstract void write(Object value, StringBuilder buffer, FormatOptions options);

	/** Appends text; its line breaks start new lines at the current indentation. */
	protected void append(StringBuilder buffer, String text) {
		ExportContext writer = registry == null ? null : registry.writer();
		if (writer == null) {
			buffer.append(text);
		} else {
			writer.appendText(buffer, text);
		}
	}

	/** Same as {@link #append}. */
	protected void appendText(StringBuilder buffer, String text) {
		append(buffer, text);
	}

	/** Lines started from now on are indented one level deeper. */
	protected void indent() {
		writer().pushIndent();
	}

	/** Undoes the last {@link #indent()}. */
	protected void outdent() {
		writer().popIndent();
	}

	/** Same as {@link #outdent()}. */
	protected void dedent() {
		outdent();
	}

	/**
	 * @throws IllegalStateException when the serializer is not registered with a registry that has
	 * a writer, so there is no indentation to change
	 */
	private ExportContext writer() {
		ExportContext writer = registry == null ? null : registry.writer();
		if (writer == null) {
			throw new IllegalStateException(getClass().getName() + " is not registered with a writer");
		}
		return writer;
	}
}
