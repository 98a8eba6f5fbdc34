package t3.utils;

import org.bson.Document;

import app.utils.document.DocumentField2;

/**
 * Writes fields and documents as text in one format, for the views and the clipboard.
 */
public abstract class DisplayFormat
{
	/**
	 * A field as the options ask: its value only, with its full path, or name and value.
	 */
	public abstract FormattedText format(DocumentField2 field, FormatOptions options);

	/** A field with its name; a whole document as its value. */
	public abstract FormattedText formatField(DocumentField2 field);

	public abstract FormattedText formatDocument(Document document);

	/** Any value; a field as its value only. */
	public abstract FormattedText serialize(Object value);

	/** A field for printing. */
	public abstract FormattedText print(DocumentField2 field);
}
