/*
 * Emits the bare JavaScript literal undefined, ignoring the item and sink and registering no
 * import, since the value carries no data.
 */
package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class UndefinedSerializer extends BaseValueSerializer
{
    @SuppressWarnings("unused")
    final MongoSerializer owner;

    UndefinedSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        append(buff, "undefined");
    }

}
