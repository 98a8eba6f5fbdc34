/*
 * Renders a list-like value as a bracketed, multi-line array literal with one element per line.
 * The parent CollectionSerializer turns the item into a SizedIterable, each element goes back
 * through writeValue for type dispatch, and the owner MongoSerializer supplies the line breaks.
 */
package t3.utils.f.mongo;

import t3.utils.FormatOptions;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.format.CollectionSerializer;

class ArraySerializer extends CollectionSerializer
{

    final MongoSerializer owner;

    /**
     * @param options serializer configuration
     */
    public ArraySerializer(MongoSerializer owner, SerializerConfig options, WrapperFactory factory) {
        super(owner, options, factory);
        this.owner = owner;
    }

    /**
     * @see CollectionSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        SizedIterable values = create(item);

        append(buff, "[");

        // Only a non-empty array opens an indented block, so an empty one prints as "[]". Elements
        // 1 and 2 give "[", newline, "1,", newline, "2", newline, "]", with the elements one level
        // deeper.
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

        append(buff, "]");
    }

}
