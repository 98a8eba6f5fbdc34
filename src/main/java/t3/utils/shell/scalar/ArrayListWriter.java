/*
 * Emits a list as an Arrays.asList(...) call with one element per line, each written through
 * writeValue so that nested values use their own writers. Two items a and b give "Arrays.asList(",
 * then "a," and "b" on indented lines, then ")" on its own line.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

class ArrayListWriter extends CollectionSerializer {

    final MongoJavaCodeGenerator generator;

    public ArrayListWriter(MongoJavaCodeGenerator generator, SerializerConfig si, WrapperFactory factory) {
        super(generator, si, factory);
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        var list = adaptContainer(value);
        generator.addImport("java.util.Arrays");

        // Indents and line breaks are applied only to non-empty lists, so an empty list prints as
        // "Arrays.asList()"; the matching outdents below use the same test.
        if (list.getSize() > 0) {
            indent();
        }

        append(sb, "Arrays.asList(");

        if (list.getSize() > 0) {
            indent();
            generator.endLine(sb);
        }

        int index = 0;
        for (Object item : list) {

            writeValue(item, sb, options);
            index++;

            // A comma follows every element except the last, found by counting items against
            // getSize.
            if (index < list.getSize()) {
                append(sb, ",");
                generator.endLine(sb);
            }
        }

        if (list.getSize() > 0) {
            outdent();
            generator.endLine(sb);
        }
        append(sb, ")");

        if (list.getSize() > 0) {
            outdent();
        }
    }
}
