/*
 * Emits an ObjectId as "new ObjectId(\"...\")" from its 24-character hex form, which the ObjectId
 * string constructor turns back into the same id, and adds the import.
 */
package t3.utils.shell.scalar;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    ObjectIdWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        ObjectId dv = (ObjectId) value;
        generator.addImport("org.bson.types.ObjectId");
        append(sb, "new ObjectId(" + generator.quote(dv.toHexString()) + ")");
    }

}
