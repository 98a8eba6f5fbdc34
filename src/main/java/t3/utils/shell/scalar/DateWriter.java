/*
 * Emits a Date as a SimpleDateFormat parse call. Its argument is the text produced by the
 * generator's shared dateFormat, whose pattern is the one written into the emitted code, so the
 * text parses back to the same instant.
 */
package t3.utils.shell.scalar;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DateWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    DateWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Date dv = (Date) value;
        generator.addImport("java.text.SimpleDateFormat");
        generator.addImport("java.text.ParseException");
        // SimpleDateFormat.parse throws the checked ParseException, so that exception is recorded
        // as a reference along with the imports.
        generator.addReference("ParseException");
        append(sb, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse(" + generator.quote(MongoJavaCodeGenerator.dateFormat.format(dv)) + ")");
    }
}
