/*
 * Writes an Integer as its plain decimal literal, so -5 becomes -5. No import is registered,
 * because a bare int literal needs no type.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class IntegerSerializer extends BaseValueSerializer
{
    @SuppressWarnings("unused")
    final JavaBsonFormatter owner;

    IntegerSerializer(JavaBsonFormatter owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink) {
        Integer value = (Integer) item;

        append(buff, value.toString());
    }
}
