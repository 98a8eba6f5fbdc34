/*
 * Writes a DBRef or BsonDbPointer as a "new BsonDocument()" chain of ".Add" calls for "$ref",
 * "$id" and, when a database is known, "$db". Any other value is logged and nothing is written.
 */
package t3.utils.codegen.bson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class DbRefSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	public DbRefSerializer(BsonSerializer generator, SerializerConfig sc)
	{
		super(generator, sc);
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		String name = null;
		Object id;
		String database = null;

		if (value instanceof DBRef)
		{
			DBRef dbRef = (DBRef)value;
			name = dbRef.getCollectionName();
			id = dbRef.getId();
			database = dbRef.getDatabaseName();
		}
		else if (value instanceof BsonDbPointer)
		{
			BsonDbPointer dbPtr = (BsonDbPointer)value;
			name = dbPtr.getNamespace();
			
			// The namespace splits at its first dot: "db.coll.sub" gives database "db" and name
			// "coll.sub"; with no dot the database stays null.
			if (name.contains("."))
			{
				database = name.substring(0, name.indexOf('.'));
				name = name.substring(name.indexOf('.') + 1);
			}
			
			id = dbPtr.getId();
		}
		else
		{
			Logger.warn("Invalid DBRef serialization: " + value);
			return;
		}
		generator.addImport("MongoDB.Bson");
		// Both indents are pushed before any newline, so every .Add line sits two steps in; the
		// two pops at the end undo them.
		indent();
		appendText(buffer, "new BsonDocument()");
		indent();
		
		generator.endLine(buffer);
		appendText(buffer, ".Add(\"$ref\", " + generator.quote(name) + ")");
		generator.endLine(buffer);
		appendText(buffer, ".Add(\"$id\", ");
		int firstLine = generator.getLineCount();
		writeValue(id, buffer, options);
		// If the id spanned lines, the closing parenthesis moves to a new line.
		if (generator.getLineCount() > firstLine)
		{
			generator.endLine(buffer);
		}
		appendText(buffer, ")");
		// "$db" is written only when a database is known, after "$ref" and "$id".
		if (database != null)
		{
			generator.endLine(buffer);
			appendText(buffer, ".Add(\"$db\", " + generator.quote(database) + ")");
		}
		outdent();
		outdent();
	}
}
