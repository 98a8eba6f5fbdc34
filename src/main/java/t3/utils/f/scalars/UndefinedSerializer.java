/*
 * Writes the BSON undefined value as new BsonUndefined() and imports the class; the value passed
 * in is ignored since the type has no content.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class UndefinedSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    UndefinedSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        registry.addImport("org.bson.BsonUndefined");

        append(output, "new BsonUndefined()");
    }
}
