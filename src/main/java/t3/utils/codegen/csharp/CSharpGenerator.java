package t3.utils.codegen.csharp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.codegen.bson.BsonSerializer;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * Builds a C# program that runs a find or aggregate query through the .NET driver and writes each
 * result document to the console as JSON.
 */
public class CSharpGenerator extends ProgramGenerator {

    private static final String HEADER = "// Requires the official C#/.NET MongoDB Driver 2.x\n"
            + "// https://www.mongodb.com/docs/drivers/csharp/\n\n";

    /** The .NET driver's property names of the aggregate options. */
    private static final Map<String, String> AGGREGATE_OPTION_NAMES = Map.of(
            "allowDiskUse", "AllowDiskUse",
            "batchSize", "BatchSize",
            "maxTimeMS", "MaxTime",
            "bypassDocumentValidation", "BypassDocumentValidation",
            "collation", "Collation",
            "hint", "Hint");

    private BsonSerializer serializer;

    @Override
    public String getName() {
        return "C#";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        serializer = new BsonSerializer(ctx);
        return serializer;
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapProgram(query, () -> {
            writeAssignment("BsonDocument filter", query.getFilter() == null ? new Document() : query.getFilter());
            List<String> options = new ArrayList<>();
            if (query.hasProjection()) {
                writeAssignment("BsonDocument projection", query.getProjection());
                options.add("Projection = projection");
            }
            if (query.hasSort()) {
                writeAssignment("BsonDocument sort", query.getSort());
                options.add("Sort = sort");
            }
            // Skip and limit of 0 mean unset.
            if (query.getSkip() > 0) {
                options.add("Skip = " + query.getSkip());
            }
            if (query.getLimit() > 0) {
                options.add("Limit = " + query.getLimit());
            }
            if (query.isAllowDiskUse()) {
                options.add("AllowDiskUse = true");
            }
            if (query.getCollation() != null) {
                writeAssignment("BsonDocument collation", DocumentConverter.fromCollation(query.getCollation()));
                options.add("Collation = Collation.FromBsonDocument(collation)");
            }
            Object hint = hintValue(query.getHint().orElse(null));
            if (hint != null) {
                writeAssignment("BsonValue hint", hint);
                options.add("Hint = hint");
            }
            writeOptions("FindOptions<BsonDocument>", options);
            writeCursorLoop("collection.FindSync(filter" + (options.isEmpty() ? "" : ", options") + ")");
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapProgram(query, () -> {
            write("PipelineDefinition<BsonDocument, BsonDocument> pipeline = new BsonDocument[]");
            newLine();
            write("{");
            indent();
            boolean first = true;
            for (Document stage : query.getPipeline()) {
                if (!first) {
                    write(",");
                }
                newLine();
                writeValue(stage);
                first = false;
            }
            outdent();
            newLine();
            writeLine("};");

            List<String> options = new ArrayList<>();
            for (Map.Entry<String, Object> option : aggregateOptions(query).entrySet()) {
                String property = AGGREGATE_OPTION_NAMES.get(option.getKey());
                Object value = option.getValue();
                if ("maxTimeMS".equals(option.getKey())) {
                    addImport("System");
                    options.add(property + " = TimeSpan.FromMilliseconds(" + value + ")");
                } else if (value instanceof Document || value instanceof String) {
                    // Values that take more than a literal are declared first, as in the find.
                    String variable = property.toLowerCase();
                    writeAssignment((value instanceof Document ? "BsonDocument " : "BsonValue ") + variable, value);
                    options.add(property + " = " + ("collation".equals(variable) ? "Collation.FromBsonDocument(collation)" : variable));
                } else {
                    options.add(property + " = " + value);
                }
            }
            writeOptions("AggregateOptions", options);
            writeCursorLoop("collection.Aggregate(pipeline" + (options.isEmpty() ? "" : ", options") + ")");
        });
    }

    /**
     * The using lines can only be written after the body, because the serializers add the
     * namespaces they need while the values are written.
     */
    private String wrapProgram(PagedQuery query, Runnable body) {
        addImport("MongoDB.Bson");
        addImport("MongoDB.Driver");
        addImport("System");
        writeLine("namespace MongoDBQuery");
        openBraceBlock();
        writeLine("class " + DEFAULT_CLASS_NAME);
        openBraceBlock();
        writeLine("static void Main(string[] args)");
        openBraceBlock();
        writeLine("IMongoClient client = new MongoClient(\"mongodb://localhost:27017\");");
        writeLine("IMongoDatabase database = client.GetDatabase(" + serializer.quote(query.getDatabaseName()) + ");");
        writeLine("IMongoCollection<BsonDocument> collection = database.GetCollection<BsonDocument>("
                + serializer.quote(query.getCollectionName()) + ");");
        newLine();
        writeHeader("//");
        newLine();
        body.run();
        closeBlock();
        closeBlock();
        closeBlock();
        newLine();
        String program = takeOutput();
        String usings = mapImports((Function<String, String>) (String name) -> "using " + name + ";");
        return HEADER + usings + getNewline() + program;
    }

    /** C# puts the opening brace on a line of its own. */
    private void openBraceBlock() {
        write("{");
        indent();
        newLine();
    }

    private void writeAssignment(String declaration, Object value) {
        write(declaration + " = ");
        writeValue(value);
        writeLine(";");
    }

    private void writeOptions(String type, List<String> options) {
        if (options.isEmpty()) {
            return;
        }
        write("var options = new " + type + "()");
        newLine();
        write("{");
        indent();
        for (int i = 0; i < options.size(); i++) {
            newLine();
            write(options.get(i) + (i + 1 < options.size() ? "," : ""));
        }
        outdent();
        newLine();
        writeLine("};");
    }

    private void writeCursorLoop(String call) {
        newLine();
        writeLine("using (var cursor = " + call + ")");
        openBraceBlock();
        writeLine("foreach (BsonDocument document in cursor.ToEnumerable())");
        openBraceBlock();
        write("Console.WriteLine(document.ToJson());");
        closeBlock();
        closeBlock();
    }
}
