/*
 * Turns find and aggregate queries into MongoDB shell script text. Each query passes through
 * wrapWithDatabase, which writes a getSiblingDB line for the query's database, runs the matching
 * writer and returns the text collected by takeOutput. The writers build the call with write,
 * newLine, indent and outdent, and pass BSON documents to writeValue. The serializer that
 * createSerializer builds over the shared context renders those documents. Indent and outdent
 * calls come in pairs, so nesting returns to its starting level after each document.
 */
package t3.utils.codegen.mongoshell;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

import t3.utils.DocumentConverter;
import t3.utils.LicenseFeature;
import t3.utils.codegen.ShellGeneratorBase;
import t3.utils.f.mongo.MongoSerializer;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.export.format.context.ExportContext;
import t3.utils.uuid.writer.value.Serializer;
import t3.utils.export.format.serializer.SerializerConfig;

public class MongoShellGenerator extends ShellGeneratorBase {

    @Override
    public String getName() {
        return "MongoDB Shell";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_MONGOSHELL;
    }

    /**
     * The context is wrapped in DelegatingShellWriter so the serializer uses the generator's
     * indent level and newline, and its appendText adds text to the line unchanged.
     */
    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        return Serializer.create(new DelegatingShellWriter(ctx));
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapWithDatabase(query, () -> writeFind(query));
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapWithDatabase(query, () -> writeAggregate(query));
    }

    /**
     * The database switch is written first so that it comes before the query statement in the
     * script. The action writes to the same output that takeOutput then collects.
     */
    private String wrapWithDatabase(PagedQuery query, Runnable action) {
        writeLine(String.format("db = db.getSiblingDB(\"%s\");", MongoSerializer.escape(query.getDatabaseName())));
        action.run();
        return takeOutput();
    }

    /**
     * Builds db.getCollection(name).find(filter, projection) and then chains optional cursor calls
     * in a fixed order: sort, skip, limit, allowDiskUse, collation, hint. A missing or empty
     * filter is written as {} on the same line, so a bare query yields find({}) with no line
     * breaks.
     */
    private void writeFind(FindQuery query) {
        boolean hasArgs = false;
        write(String.format("db.getCollection(\"%s\").find(", MongoSerializer.escape(query.getCollectionName())));
        if (query.getFilter() != null && !query.getFilter().isEmpty()) {
            hasArgs = true;
            indent();
            newLine();
            writeValue(query.getFilter());
            outdent();
        } else {
            write("{}");
        }

        indent();
        // With an empty filter and projection {a: 1}, this writes find({}, then the projection on
        // its own indented line, then ) on a new line, because hasArgs is now true.
        if (query.getProjection() != null && !query.getProjection().isEmpty()) {
            hasArgs = true;
            write(", ");
            newLine();
            writeValue(query.getProjection());
        }
        outdent();

        if (hasArgs) {
            newLine();
        }
        write(")");

        if (query.getSort() != null && !query.getSort().isEmpty()) {
            write(".sort(");
            indent();
            newLine();
            writeValue(query.getSort());
            outdent();
            newLine();
            write(")");
        }

        // Skip and limit are written only when positive, so zero or a negative value leaves them
        // out; skip 10 and limit 5 add .skip(10).limit(5) on the same line.
        if (query.getSkip() > 0) {
            write(String.format(".skip(%d)", query.getSkip()));
        }

        if (query.getLimit() > 0) {
            write(String.format(".limit(%d)", query.getLimit()));
        }

        if (query.isAllowDiskUse()) {
            newLine();
            write(".allowDiskUse(true)");
        }

        if (query.getCollation() != null) {
            org.bson.Document collationDoc = DocumentConverter.fromCollation(query.getCollation());
            newLine();
            write(".collation(");
            indent();
            newLine();
            writeValue(collationDoc);
            outdent();
            newLine();
            write(")");
        }

        // A string hint is written as a quoted index name and a document hint as a converted key
        // document; a hint of any other BSON type writes nothing.
        query.getHint().ifPresent(bq -> {
            if (bq instanceof BsonString) {
                write(String.format(".hint(\"%s\")", ((BsonString) bq).getValue()));
            } else if (bq instanceof BsonDocument) {
                org.bson.Document hintDoc = DocumentConverter.fromBsonDocument((BsonDocument) bq);
                write(".hint(");
                indent();
                newLine();
                writeValue(hintDoc);
                outdent();
                newLine();
                write(")");
            }
        });

        writeLine(";");
    }

    /**
     * Writes the pipeline as an indented array, followed by a second argument document when any
     * option is set. Options come only from fields that are set: batchSize is nested under cursor,
     * maxTimeMS is read in milliseconds and kept only when positive, and collation and hint become
     * plain documents or strings. Two stages and no options give aggregate(, then [, then each
     * stage on its own line, then ], then ); on a new line.
     */
    private void writeAggregate(AggregateQuery query) {
        org.bson.Document options = new org.bson.Document();
        AggregationOptions ao = query.getOptions();

        if (ao.getBatchSize() != null) {
            org.bson.Document cursor = new org.bson.Document();
            cursor.put("batchSize", ao.getBatchSize());
            options.put("cursor", cursor);
        }
        if (ao.getAllowDiskUse() != null) {
            options.put("allowDiskUse", ao.getAllowDiskUse());
        }
        if (ao.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
            options.put("maxTimeMS", ao.getMaxTime(TimeUnit.MILLISECONDS));
        }
        if (ao.getBypassDocumentValidation() != null) {
            options.put("bypassDocumentValidation", ao.getBypassDocumentValidation());
        }
        if (ao.getCollation() != null) {
            options.put("collation", DocumentConverter.fromCollation(ao.getCollation()));
        }
        if (query.getHintValue() != null) {
            BsonValue hint = query.getHintValue();
            if (hint instanceof BsonString) {
                options.put("hint", ((BsonString)hint).getValue());
            } else if (hint instanceof BsonDocument) {
                options.put("hint", DocumentConverter.fromBsonDocument((BsonDocument)hint));
            }
        }

        write(String.format("db.getCollection(\"%s\").aggregate(", MongoSerializer.escape(query.getCollectionName())));

        indent();
        newLine();
        write("[");
        indent();
        newLine();
        boolean shouldAddComma = false;
        // The comma goes before every stage except the first, so the last stage has no trailing
        // comma.
        for (org.bson.Document doc : (List<org.bson.Document>) query.getPipeline()) {
            if (shouldAddComma) {
                write(", ");
                newLine();
            }
            writeValue(doc);
            shouldAddComma = true;
        }
        outdent();
        newLine();
        write("]");

        if (!options.isEmpty()) {
            write(", ");
            newLine();
            writeValue(options);
        }

        outdent();
        newLine();

        writeLine(");");
    }

    private Object alternateValue(CollationAlternate alternate) {
        switch (alternate) {
            case NON_IGNORABLE: return "non-ignorable";
            case SHIFTED: return "shifted";
            default: return alternate.name();
        }
    }

    private Object caseFirstValue(CollationCaseFirst caseFirst) {
        switch (caseFirst) {
            case OFF: return "off";
            case LOWER: return "lower";
            case UPPER: return "upper";
            default: return caseFirst.name();
        }
    }

    private Object maxVariableValue(CollationMaxVariable maxVariable) {
        switch (maxVariable) {
            case PUNCT: return "punct";
            case SPACE: return "space";
            default: return maxVariable.name();
        }
    }

    private Object strengthValue(CollationStrength strength) {
        return strength.getIntRepresentation(); //1, 2, 3, 4 or 5, Primary, Secondary, Tertiary, Quaternary or Identical
    }

}
