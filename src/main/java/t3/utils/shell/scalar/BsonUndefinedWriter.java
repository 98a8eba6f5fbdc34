/*
 * Writes the constructor expression "new BsonUndefined()" for any input, after adding the
 * org.bson.BsonUndefined import; the incoming value holds no data and is not read.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BsonUndefinedWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    BsonUndefinedWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        generator.addImport("org.bson.BsonUndefined");
        append(sb, "new BsonUndefined()");
    }
}
