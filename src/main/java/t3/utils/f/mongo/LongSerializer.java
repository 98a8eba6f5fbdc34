/*
 * Writes a Long as a Long.fromString call on its quoted decimal text, so 42 becomes
 * Long.fromString("42"). Passing a string keeps all 64 bits, which a plain JavaScript number
 * cannot hold.
 */
package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class LongSerializer extends BaseValueSerializer
{
    @SuppressWarnings("unused")
    final MongoSerializer owner;

    LongSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Long value = (Long) item;

        owner.addImport("Long");
        append(buff, "Long.fromString(" + owner.quote(value.toString()) + ")");
    }

}
