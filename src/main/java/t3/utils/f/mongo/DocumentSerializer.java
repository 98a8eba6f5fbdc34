/*
 * Renders a document-like value in one of two layouts, chosen by the FormatOptions sink. For a
 * sort clause it prints the elements inline inside square brackets. Otherwise it prints a
 * brace-enclosed block with one element per line, indented through the parent's indent level and
 * the owner's newLine. Elements come from the parent's create, and each is written through
 * writeValue.
 */
package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.format.CollectionSerializer;

class DocumentSerializer extends CollectionSerializer
{
    final MongoSerializer owner;

    /**
     * @param options serializer configuration
     */
    public DocumentSerializer(MongoSerializer owner, SerializerConfig options, WrapperFactory factory) {
        super(owner, options, factory);
        this.owner = owner;
    }

    /**
     * @see CollectionSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @SuppressWarnings("unused")
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        SizedIterable values = create(item);

        // In the sort-clause layout, elements a and b give "[ a, b ]" and an empty value gives
        // "[]", with no line breaks or indent change.
        if(sink == FormatOptions.SORT_CLAUSE) {
            append(buff, "[");

            if(values.getSize() > 0) append(buff, " ");

            int i = 0;
            for(Object value : values) {
                writeValue(value, buff, sink);
                if(++i < values.getSize())
                    append(buff, ", ");
            }

            if(values.getSize() > 0) append(buff, " ");

            append(buff, "]");
        } else {
            append(buff, "{");

            // Only a non-empty document is indented, so an empty one prints as "{}". The indent is
            // raised before the first newLine and lowered before the closing one, which puts the
            // elements one level deeper and "}" back on the outer level.
            if(values.getSize() > 0) {
                increaseIndent();
                owner.newLine(buff);
            }

            int i = 0;
            for(Object value : values) {
                writeValue(value, buff, sink);
                if(++i < values.getSize()) {
                    append(buff, ",");
                    owner.newLine(buff);
                }
            }

            if(values.getSize() > 0) {
                decreaseIndent();
                owner.newLine(buff);
            }

            append(buff, "}");
        }

    }

}
