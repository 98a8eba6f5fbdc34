/*
 * Writes JavaScript code with a scope as a new CodeWithScope(code, scope) expression. It accepts
 * either the legacy CodeWScope or CodeWithScope and normalises both to a code string plus a
 * Document. The code goes out as an escaped Java string, and the scope is written through
 * writeValue.
 */
package t3.utils.shell.document;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class CodeWithScopeSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	public CodeWithScopeSerializer(MongoShellSerializer owner, SerializerConfig serializer) {
		super(owner, serializer);
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		String code;
		Document scope;

		if(value instanceof CodeWScope) {
			CodeWScope cws = (CodeWScope)value;
			code = cws.getCode();
			// The legacy scope is copied into a Document via toMap, so both branches hand
			// writeValue the same type.
			scope = new Document(cws.getScope().toMap());
		} else if(value instanceof CodeWithScope) {
			CodeWithScope cws = (CodeWithScope)value;
			code = cws.getCode();
			scope = cws.getScope();
		} else {
			// Any other type only logs a warning; nothing is written to the buffer and no import
			// is added.
			Logger.warn("Invalid CodeWScope serialization: " + value);
			return;
		}

		owner.importClass("org.bson.types.CodeWithScope");
	    // The two indents frame the multi-line call and are released by the two outdents at the
	    // end in reverse order.
	    indent();
	    append(buffer, "new CodeWithScope(");
	    indent();
    	owner.newLine(buffer);
    	append(buffer, owner.quoteJava(code) + ",");
    	owner.newLine(buffer);
    	writeValue(scope, buffer, options);
    	outdent();
	    owner.newLine(buffer);
	    append(buffer, ")");
	    outdent();
	}
}
