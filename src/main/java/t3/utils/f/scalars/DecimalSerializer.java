/*
 * Writes a Decimal128 as a Decimal128.parse call on its quoted string form, registering the fully
 * qualified import. Parsing the text form rebuilds the exact decimal, so "1.50" stays "1.50".
 */
package t3.utils.f.scalars;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DecimalSerializer extends BaseValueSerializer
{
    final JavaBsonFormatter owner;

    DecimalSerializer(JavaBsonFormatter owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        Decimal128 value = (Decimal128) item;
        owner.addImport("org.bson.types.Decimal128");
        append(buff, "Decimal128.parse(" + owner.quote(value.toString()) + ")");
    }

}
