package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes an Integer as an Int32, so it is stored as a 32-bit integer and not as a double.
 */
class IntegerSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    IntegerSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        owner.addImport("Int32");
        append(buff, "new Int32(" + item + ")");
    }

}
