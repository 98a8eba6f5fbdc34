/*
 * Serves both BsonNull and plain null values; either way it writes new BsonNull() and imports the
 * class, ignoring the value passed in.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class NullSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    NullSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        registry.addImport("org.bson.BsonNull");
        append(output, "new BsonNull()");
    }
}
