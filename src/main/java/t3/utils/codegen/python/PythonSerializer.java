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

        register(ArrayList.class, new PythonArraySerializer(this, this, FactoryRegistry.factoryFor(ArrayList.class)));
        register(Document.class, new PythonDocumentSerializer(this, this, FactoryRegistry.factoryFor(Document.class)));
        register(Map.Entry.class, new PythonEntrySerializer(this, this));
        register(DBRef.class, new PythonDbRefSerializer(this, this));
        register(BsonDbPointer.class, new PythonDbRefSerializer(this, this));
        register(CodeWScope.class, new PythonCodeWScopeSerializer(this, this));
        register(CodeWithScope.class, new PythonCodeWScopeSerializer(this, this));
        register(ObjectId.class, new PythonObjectIdSerializer(this));
        register(Pattern.class, new PythonRegexSerializer(this));
        register(BsonRegularExpression.class, new PythonRegexSerializer(this));

        register(Date.class, new PythonDateSerializer(this));
        register(BsonTimestamp.class, new PythonTimestampSerializer(this));

        register(Binary.class, new PythonBinarySerializer(this));

        register(MaxKey.class, new PythonMaxKeySerializer(this));
        register(MinKey.class, new PythonMinKeySerializer(this));
        register(Decimal128.class, new PythonDecimalSerializer(this));

        register(Integer.class, new PythonIntegerSerializer(this));
        register(Long.class, new PythonLongSerializer(this));
        register(String.class, new PythonStringSerializer(this));
        register(Code.class, new PythonCodeSerializer(this));
        register(Double.class, new PythonDoubleSerializer(this));
        register(Boolean.class, new PythonBooleanSerializer(this));

        register(BsonNull.class, new PythonNullSerializer(this));
        register(null, new PythonNullSerializer(this));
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
            // Python takes a code point beyond the basic plane as \U and eight digits; a surrogate
            // pair would stay two lone surrogates that the driver cannot encode.
            new JavaUnicodeEscaper(32, 127, false) {
                @Override
                protected String toUtf16Escape(int codePoint) {
                    return String.format("\\U%08x", codePoint);
                }
            }
    );
}
