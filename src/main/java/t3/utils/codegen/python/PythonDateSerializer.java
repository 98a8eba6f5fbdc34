package t3.utils.codegen.python;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a date as datetime.strptime of its text with microseconds and zone offset, so the script
 * gets the same instant without any package beyond the standard library.
 */
class PythonDateSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonDateSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String text;
        // SimpleDateFormat is not thread-safe; the shared format is used by one writer at a time.
        synchronized (PythonSerializer.dateFormat) {
            text = PythonSerializer.dateFormat.format((Date) value);
        }
        root.addImport("datetime.datetime");
        append(buf, "datetime.strptime(" + root.quote(text) + ", \"%Y-%m-%d %H:%M:%S.%f%z\")");
    }
}
