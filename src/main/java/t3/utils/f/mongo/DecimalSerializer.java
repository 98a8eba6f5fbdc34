package t3.utils.f.mongo;

import org.bson.types.Decimal128;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a Decimal128 from its string form, which keeps every digit.
 */
class DecimalSerializer extends BaseValueSerializer
{
    final MongoSerializer owner;

    DecimalSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Decimal128 value = (Decimal128) item;
        owner.addImport("Decimal128");
        append(buff, "Decimal128.fromString(" + owner.quote(value.toString()) + ")");
    }

}
