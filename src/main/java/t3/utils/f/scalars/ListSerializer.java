/*
 * Emits a list as an Arrays.asList(...) call with one element per line, separated by commas, each
 * written by writeValue through the serializer for its type; an empty list stays on one line as
 * Arrays.asList().
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

class ListSerializer extends CollectionSerializer {
    final JavaBsonFormatter registry;

    public ListSerializer(JavaBsonFormatter registry, SerializerConfig formatter, WrapperFactory wrapperFactory) {
        super(registry, formatter, wrapperFactory);
        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        SizedIterable wrapper = adaptContainer(value);

        registry.addImport("java.util.Arrays");

        // Non-empty lists open two indent levels, one for the call and one for the elements; the
        // first outdent brings the closing parenthesis back to the call's level and the second
        // ends the call.
        if (wrapper.getSize() > 0) {
            //open (
            indent();
        }

        append(output, "Arrays.asList(");
        if (wrapper.getSize() > 0) {
            //open (
            indent();
            registry.endLine(output);
        }

        int i = 0;
        for (Object item : wrapper) {
            writeValue(item, output, options);
            i++;
            // A comma follows every element but the last, so three items give two commas.
            if (i < wrapper.getSize()) {
                append(output, ",");
                registry.endLine(output);
            }
        }

        if (wrapper.getSize() > 0) {
            //close (
            outdent();
            registry.endLine(output);
        }
        append(output, ")");
        if (wrapper.getSize() > 0) {
            outdent();
        }
    }
}
