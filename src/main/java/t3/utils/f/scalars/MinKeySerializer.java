/*
 * Writes the BSON MinKey marker as a no-argument constructor call and imports its class; the value
 * carries no data, so it is ignored.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MinKeySerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    MinKeySerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        registry.addImport("org.bson.types.MinKey");

        append(output, "new MinKey()");
    }
}
