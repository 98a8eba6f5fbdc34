package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a Boolean as the literal true or false.
 */
class BooleanSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    BooleanSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        append(buff, item.toString());
    }

}
