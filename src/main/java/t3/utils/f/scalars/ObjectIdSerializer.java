/*
 * Recreates an ObjectId in generated code from its quoted hex string, so the generated id equals
 * the source value and needs the ObjectId import.
 */
package t3.utils.f.scalars;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    ObjectIdSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        ObjectId objectId = (ObjectId)value;

        registry.addImport("org.bson.types.ObjectId");

        append(output, "new ObjectId(" + registry.quote(objectId.toHexString()) + ")");
    }
}
