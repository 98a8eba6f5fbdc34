/*
 * Writes JavaScript code with a scope as a multi-line Code constructor call: the quoted code
 * string on the first line, then the scope through writeValue, which the owner dispatches to its
 * Document serializer. Both accepted input types are first reduced to the same code string and
 * Document pair.
 */
package t3.utils.f.mongo;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.format.CompositeValueSerializer;

class CodeWScopeSerializer extends CompositeValueSerializer {

    final MongoSerializer owner;

    public CodeWScopeSerializer(MongoSerializer owner, SerializerConfig options) {
        super(owner, options);
        this.owner = owner;
    }

    /**
     * @see CompositeValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        String code;
        Document scope;

        if(item instanceof CodeWScope) {
            CodeWScope value = (CodeWScope) item;
            code = value.getCode();
            // The scope of this type is copied into a new Document via toMap, so both branches
            // hand writeValue the same type.
            scope = new Document(value.getScope().toMap());
        } else if(item instanceof CodeWithScope) {
            CodeWithScope value = (CodeWithScope) item;
            code = value.getCode();
            scope = value.getScope();
        } else {
            // Anything else only logs a warning and returns, appending nothing and registering no
            // import.
            Logger.warn("Invalid CodeWScope serialization: " + item);
            return;
        }

        owner.addImport("Code");
        append(buff, "new Code(");

        increaseIndent();
        owner.newLine(buff);
        append(buff, owner.quote(code) + ",");
        owner.newLine(buff);
        writeValue(scope, buff, sink);
        decreaseIndent();
        owner.newLine(buff);

        append(buff, ")");
    }

}
