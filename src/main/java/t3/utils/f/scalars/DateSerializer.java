/*
 * Writes a Date as a SimpleDateFormat parse call on text produced by the formatter's shared
 * pattern, so the generated code recreates the same instant.
 */
package t3.utils.f.scalars;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DateSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    DateSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        Date date = (Date)value;
        registry.addImport("java.text.SimpleDateFormat");
        registry.addImport("java.text.ParseException");
        // Recording ParseException as a reference lets the program generator add it to the throws
        // clause of main, since parse throws that checked exception.
        registry.addReference("ParseException");

        append(output, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse(" + registry.quote(JavaBsonFormatter.dateFormat.format(date)) + ")");
    }
}
