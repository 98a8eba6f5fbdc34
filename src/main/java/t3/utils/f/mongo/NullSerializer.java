package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes null, and BSON null, as the literal null.
 */
class NullSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    NullSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        append(buff, "null");
    }

}
