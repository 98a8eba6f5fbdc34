/*
 * Emits a Document as a "new Document()" expression followed by one ".append(...)" call per item,
 * each on its own line. Items come from the container wrapper given by adaptContainer, and each is
 * written by writeValue through the serializer registered for its type.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

class DocumentSerializer extends CollectionSerializer {
    final JavaBsonFormatter registry;

    public DocumentSerializer(JavaBsonFormatter registry, SerializerConfig formatter, WrapperFactory wrapperFactory) {
        super(registry, formatter, wrapperFactory);
        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        SizedIterable wrapper = adaptContainer(value);

        registry.addImport("org.bson.Document");

        // Indentation is raised twice only for non-empty documents and lowered twice at the end,
        // so an empty one stays on one line as "new Document()".
        if (wrapper.getSize() > 0) {
            indent();
        }

        append(output, "new Document()");

        if (wrapper.getSize() > 0) {
            indent();
        }

        for (Object item : wrapper) {
            registry.endLine(output);
            append(output, ".append(");
            {
                // When the nested value spans several lines, a line break is added so the closing
                // parenthesis does not trail the last nested line.
                int lineStart = registry.getLineCount();
                writeValue(item, output, options);
                if (registry.getLineCount() > lineStart) {
                    registry.endLine(output);
                }
            }
            append(output, ")");
        }

        if (wrapper.getSize() > 0) {
            outdent();
            outdent();
        }
    }
}
