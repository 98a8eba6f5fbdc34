/*
 * Writes a BsonTimestamp as a constructor call on its two int parts, seconds and increment, so
 * time 100 and inc 3 give new BsonTimestamp(100, 3). Any other item logs a warning and writes
 * nothing, and the import is registered only on the valid path.
 */
package t3.utils.f.scalars;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class TimestampSerializer extends BaseValueSerializer {

    final JavaBsonFormatter owner;

    TimestampSerializer(JavaBsonFormatter owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        if(item instanceof BsonTimestamp) {
            BsonTimestamp value = (BsonTimestamp) item;
            final int time = value.getTime();
            final int inc = value.getInc();
            owner.addImport("org.bson.BsonTimestamp");
            append(buff, "new BsonTimestamp(" + time + ", " + inc + ")");
        } else
            Logger.warn("Invalid timestamp serialization: " + item);
    }

}
