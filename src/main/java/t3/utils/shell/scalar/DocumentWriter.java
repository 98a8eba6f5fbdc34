/*
 * Emits a document as "new BasicDBObject()" followed by one ".append(...)" call per item, each on
 * its own indented line. Items go through writeValue, so a Map.Entry is rendered by the registered
 * entry writer as the quoted key, a comma and the value, giving for example .append("a", 1).
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

class DocumentWriter extends CollectionSerializer {

    final MongoJavaCodeGenerator generator;

    public DocumentWriter(MongoJavaCodeGenerator generator, SerializerConfig si, WrapperFactory factory) {
        super(generator, si, factory);
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        var list = adaptContainer(value);
        generator.addImport("com.mongodb.BasicDBObject");

        // Empty documents skip both indents and yield just "new BasicDBObject()"; the double
        // outdent below uses the same test.
        if (list.getSize() > 0) {
            indent();
        }
        append(sb, "new BasicDBObject()");
        if (list.getSize() > 0) {
            indent();
        }
        for (Object item : list) {
            generator.endLine(sb);
            append(sb, ".append(");

            int lines = generator.getLineCount();
            writeValue(item, sb, options);
            // When the value spanned several lines, the closing parenthesis goes on a fresh line.
            if (generator.getLineCount() > lines) {
                generator.endLine(sb);
            }
            append(sb, ")");
        }
        if (list.getSize() > 0) {
            outdent();
            outdent();
        }
    }
}
