/*
 * Writes a document as a new Document() expression followed by one chained .append(...) call per
 * item, each on its own line. Every item is written through writeValue. When an item's output
 * raises the owner's written count, the closing parenthesis drops to a new line.
 */
package t3.utils.shell.document;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;

class DocumentSerializer extends CollectionSerializer {
	final MongoShellSerializer owner;

	public DocumentSerializer(MongoShellSerializer owner, SerializerConfig serializer, WrapperFactory factory) {
		super(owner, serializer, factory);
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		SizedIterable written = create(value);
		owner.importClass("org.bson.Document");
		// Both indents apply only to non-empty documents, so an empty document comes out as a bare
		// new Document().
		if(written.getSize() > 0) indent();
		append(buffer, "new Document()");
		if(written.getSize() > 0) indent();
		for(Object obj: written) {
			owner.newLine(buffer);
			append(buffer, ".append(");
			int before = owner.getWrittenCount();
			writeValue(obj, buffer, options);
			int after = owner.getWrittenCount();
			// Put the closing parenthesis on its own line when the value spanned several lines
			if(after > before) owner.newLine(buffer);
			append(buffer, ")");
		}
		// This releases the two indent levels taken above, under the same non-empty test, which
		// keeps indent and outdent calls paired.
		if(written.getSize() > 0) {
			outdent();
			outdent();
		}
	}
}
