/*
 * Emits a Date as a moment call on a quoted timestamp string, then toDate() so the expression
 * yields a Date again. The string is formatted with the owner's shared pattern, which carries
 * milliseconds and a zone offset.
 */
package t3.utils.f.mongo;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DateSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    DateSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Date value = (Date) item;

        owner.addImport("\"moment\"");
        append(buff, "moment(" + owner.quote(MongoSerializer.dateFormat.format(value)) + ").toDate()");
    }

}
