package t3.utils.codegen.ruby;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a date as Time.iso8601 of its text with milliseconds and zone offset.
 */
class RubyDateSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyDateSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String text;
        // SimpleDateFormat is not thread-safe; the shared format is used by one writer at a time.
        synchronized (RubySerializer.dateFormat) {
            text = RubySerializer.dateFormat.format((Date) value);
        }
        root.addImport("time");
        append(buf, "Time.iso8601(" + RubySerializer.quote(text) + ")");
    }
}
