/*
 * Emits the fixed expression new MaxKey() after registering the org.bson.types.MaxKey import. The
 * item's contents are never read, as every maximum key is the same value.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MaxKeySerializer extends BaseValueSerializer
{
    @SuppressWarnings("unused")
    final JavaBsonFormatter owner;

    MaxKeySerializer(JavaBsonFormatter owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        owner.addImport("org.bson.types.MaxKey");
        append(buff, "new MaxKey()");
    }

}
