package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a String as a double-quoted, escaped literal.
 */
class StringSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    StringSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        append(buff, owner.quote((String) item));
    }

}
