/*
 * Emits the fixed expression new MinKey() and registers its import. The item and sink are ignored,
 * because every minimum key is the same value.
 */
package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MinKeySerializer extends BaseValueSerializer
{

    @SuppressWarnings("unused")
    final MongoSerializer owner;

    MinKeySerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        owner.addImport("MinKey");
        append(buff, "new MinKey()");
    }

}
