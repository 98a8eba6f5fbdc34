package t3.utils.codegen.python;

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
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.codegen.AbstractMongoSerializer;
import app.utils.uuid.bson.FactoryRegistry;
import t3.utils.export.format.context.ExportContext;

public class PythonSerializer extends AbstractMongoSerializer {
    @SuppressWarnings("unchecked")
    public PythonSerializer(ExportContext ctx) {
        init(ctx);

        register(ArrayList.class, new ComparisonSorter(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new PythonDocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new PythonEntrySerializer(this, this));
        register(DBRef.class, new PythonDbRefSerializer(this, this));
        register(BsonDbPointer.class, new PythonDbRefSerializer(this, this));
        register(CodeWScope.class, new ColumnInfo(this, this));
        register(CodeWithScope.class, new ColumnInfo(this, this));
        register(ObjectId.class, new ObjectValue(this));
        register(Pattern.class, new PropertyStore(this));
        register(BsonRegularExpression.class, new PropertyStore(this));

        register(Date.class, new PythonDateSerializer(this));
        register(BsonTimestamp.class, new ColumnNode(this));

        register(Binary.class, new PythonBinarySerializer(this));

        register(MaxKey.class, new PythonMaxKeySerializer(this));
        register(MinKey.class, new InMemoryStorage(this));
        register(Decimal128.class, new PythonDecimalSerializer(this));

        register(Integer.class, new PythonIntegerSerializer(this));
        register(Long.class, new RestoreJob(this));
        register(String.class, new PythonStringSerializer(this));
        register(Code.class, new PythonCodeSerializer(this));
        register(Double.class, new ExportSink(this));
        register(Boolean.class, new PythonBooleanSerializer(this));

        register(BsonNull.class, new CopyFormat(this));
        register(null, new CopyFormat(this));
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000Z");

    protected String quote(String str) {
        return "\"" + escape(str) + "\"";
    }

    protected String quoteUnicode(String s) {
        return "u" + quote(s);
    }

    public static String escape(String str) {
        if (str == null || str.isEmpty()) return "";
        return escaper.translate(str);
    }

    private static final CharSequenceTranslator escaper = new LookupTranslator(
            new String[][]{
                    {"\"", "\\\""},
                    {"\\", "\\\\"},
                    {"\r", "\\r"},
                    {"\n", "\\n"},
                    {"\t", "\\t"},
                    {"\b", "\\b"},
                    {"\f", "\\f"},
                    {"\u000B", "\\v"}, // Cannot use '\v' as it's not supported in Java
                    {"\u0000", "\\0"},
                    {"\u0007", "\\a"},
            }
    ).with(
            JavaUnicodeEscaper.outsideOf(32, 127)
    );
}
