/*
 * Writes a Date as Java code that parses a formatted string at run time. The two imports it
 * registers cover SimpleDateFormat and ParseException, which the generated call can throw.
 */
package t3.utils.shell.document;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DateSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	DateSerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		Date date = (Date)value;
		owner.importClass("java.text.SimpleDateFormat");
		// The generated parse call can throw ParseException
		owner.importClass("java.text.ParseException");
		owner.useSimpleName("ParseException");
		// The literal pattern here matches the shared dateFormat exactly, so the text formatted
		// now parses back with its milliseconds and zone offset intact.
		append(buffer, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse("
    		+ owner.quoteJava(MongoShellSerializer.dateFormat.format(date))
    		+ ")");
	}
}
