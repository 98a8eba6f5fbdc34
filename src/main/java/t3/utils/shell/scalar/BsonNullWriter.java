/*
 * Emits "new BsonNull()" and adds its import. The value is never read, which lets the generator
 * also register this writer under a null key.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BsonNullWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    BsonNullWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        generator.addImport("org.bson.BsonNull");
        append(sb, "new BsonNull()");
    }
}
