package t3.utils.f.mongo;

import org.bson.BsonTimestamp;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a BSON timestamp from its seconds and increment.
 */
class TimestampSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    TimestampSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        BsonTimestamp value = (BsonTimestamp) item;
        owner.addImport("Timestamp");
        append(buff, "new Timestamp({ t: " + value.getTime() + ", i: " + value.getInc() + " })");
    }

}
