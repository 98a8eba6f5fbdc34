package t3.utils.codegen.php;

import org.bson.BsonTimestamp;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a BSON timestamp; PHP's Timestamp takes the increment first, then the seconds.
 */
class TimestampSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    TimestampSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        BsonTimestamp timestamp = (BsonTimestamp) value;
        owner.addImport("MongoDB\\BSON\\Timestamp");
        appendText(ln, "new Timestamp(" + timestamp.getInc() + ", " + timestamp.getTime() + ")");
    }
}
