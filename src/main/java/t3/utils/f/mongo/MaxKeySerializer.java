package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes MaxKey as a constructor call of the driver's MaxKey type.
 */
class MaxKeySerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    MaxKeySerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        owner.addImport("MaxKey");
        append(buff, "new MaxKey()");
    }

}
