package t3.utils.codegen.php;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a date as a UTCDateTime of its milliseconds since the epoch, which keeps the exact
 * instant whatever the time zone of the machine running the script.
 */
class DateSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    DateSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        owner.addImport("MongoDB\\BSON\\UTCDateTime");
        appendText(ln, "new UTCDateTime(" + ((Date) value).getTime() + ")");
    }
}
