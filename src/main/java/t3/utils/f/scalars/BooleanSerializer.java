/*
 * Writes a Boolean value as the bare Java literal true or false, with no import needed.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BooleanSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    BooleanSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        // The cast unboxes the value, so it must be a non-null Boolean; null values go to the null
        // serializer instead.
        append(output, (Boolean)value ? "true" : "false");

    }
}
