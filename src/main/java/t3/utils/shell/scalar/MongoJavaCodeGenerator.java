/*
 * Maps each BSON and Java value class to a writer that emits a matching Java construction
 * expression, and provides the string escaping those writers share. The constructor registers one
 * writer per class and passes itself as both the generator and the serializer config. Some writers
 * serve two classes, such as Pattern and BsonRegularExpression. Writers call back into quote,
 * addImport and endLine here, so imports accumulate on this object as values are written.
 */
package t3.utils.shell.scalar;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.codegen.AbstractMongoSerializer;
import app.utils.uuid.bson.FactoryRegistry;
import t3.utils.export.format.context.ExportContext;

public class MongoJavaCodeGenerator extends AbstractMongoSerializer {

    public MongoJavaCodeGenerator(ExportContext si) {
        // initialize runs before the registrations, which hand this object to each writer.
        initialize(si);

        register(ArrayList.class, new ArrayListWriter(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new DocumentWriter(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new MapEntryWriter(this, this));

        register(DBRef.class, new DbRefSerializer(this, this));
        register(BsonDbPointer.class, new DbRefSerializer(this, this));

        register(CodeWScope.class, new CodeWScopeWriter(this, this));
        register(CodeWithScope.class, new CodeWScopeWriter(this, this));

        register(ObjectId.class, new ObjectIdWriter(this));
        register(Pattern.class, new PatternWriter(this));
        register(BsonRegularExpression.class, new PatternWriter(this));
        register(Date.class, new DateWriter(this));
        register(BsonTimestamp.class, new BsonTimestampSerializer(this));
        register(Binary.class, new BinaryWriter(this));
        register(MaxKey.class, new MaxKeySerializer(this));
        register(MinKey.class, new MinKeyWriter(this));
        register(Symbol.class, new SymbolSerializer(this));
        register(Decimal128.class, new Decimal128Serializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new LongLiteralWriter(this));
        register(String.class, new StringSerializer(this));
        register(Code.class, new CodeWriter(this));
        register(Double.class, new DoubleWriter(this));
        register(Boolean.class, new BooleanSerializer(this));

        register(BsonUndefined.class, new BsonUndefinedWriter(this));
        register(BsonNull.class, new BsonNullWriter(this));

        // The null key is mapped to the null writer as well, which emits new BsonNull().
        register(null, new BsonNullWriter(this));
    }

    /**
     * Shared by every DateWriter. Its pattern must stay identical to the one DateWriter writes
     * into the generated parse call, or the emitted text would not parse.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    public String quote(String val) {
        return "\"" + escape(val) + "\"";
    }

    /**
     * Null and empty input both return an empty string, so quote(null) yields two double quotes;
     * any other text goes through escaper.
     */
    public static String escape(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        } else {
            return escaper.translate(str);
        }
    }
    private static final CharSequenceTranslator escaper = new LookupTranslator(
        new String[][]{
            {"\"", "\\\""},
            {"\\", "\\\\"},
            {"\r", "\\r"},
            {"\n", "\\n"},
            {"\t", "\\t"},
            {"\b", "\\b"},
            {"\f", "\\f"},}).with(
                JavaUnicodeEscaper.outsideOf(32, 127));
}
