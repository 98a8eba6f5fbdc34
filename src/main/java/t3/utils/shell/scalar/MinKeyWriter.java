/*
 * Emits "new MinKey()" for any input, after adding the org.bson.types.MinKey import; a MinKey
 * holds no data, so the value is not read.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MinKeyWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    MinKeyWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        generator.addImport("org.bson.types.MinKey");
        append(sb, "new MinKey()");
    }
}
