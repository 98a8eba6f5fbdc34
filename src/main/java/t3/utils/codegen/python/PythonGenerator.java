package t3.utils.codegen.python;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.FormatOptions;
import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * Builds a Python script that runs a find or aggregate query through PyMongo and prints each
 * result document.
 */
public class PythonGenerator extends ProgramGenerator {

    private static final String HEADER = "# Requires the PyMongo package.\n"
            + "# https://pymongo.readthedocs.io\n\n";

    @Override
    public String getName() {
        return "Python";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        return new PythonSerializer(ctx);
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("query", query.getFilter() == null ? new Document() : query.getFilter(), FormatOptions.NONE);
            StringBuilder arguments = new StringBuilder("query");
            if (query.hasProjection()) {
                writeAssignment("projection", query.getProjection(), FormatOptions.NONE);
                arguments.append(", projection = projection");
            }
            if (query.hasSort()) {
                // PyMongo takes a sort as a list of (key, direction) pairs.
                writeAssignment("sort", query.getSort(), FormatOptions.SORT_CLAUSE);
                arguments.append(", sort = sort");
            }
            if (query.getSkip() > 0) {
                arguments.append(", skip = ").append(query.getSkip());
            }
            if (query.getLimit() > 0) {
                arguments.append(", limit = ").append(query.getLimit());
            }
            if (query.isAllowDiskUse()) {
                arguments.append(", allow_disk_use = True");
            }
            if (query.getCollation() != null) {
                writeAssignment("collation", DocumentConverter.fromCollation(query.getCollation()), FormatOptions.NONE);
                arguments.append(", collation = collation");
            }
            Object hint = hintValue(query.getHint().orElse(null));
            if (hint != null) {
                writeAssignment("hint", hint, FormatOptions.SORT_CLAUSE);
                arguments.append(", hint = hint");
            }
            writeCursorLoop("collection.find(" + arguments + ")");
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("pipeline", new ArrayList<>(query.getPipeline()), FormatOptions.NONE);
            StringBuilder arguments = new StringBuilder("pipeline");
            // Options go as keyword arguments under the server's names, which PyMongo passes on.
            for (Map.Entry<String, Object> option : aggregateOptions(query).entrySet()) {
                write(option.getKey() + " = ");
                writeValue(option.getValue());
                writeLine("");
                arguments.append(", ").append(option.getKey()).append(" = ").append(option.getKey());
            }
            writeCursorLoop("collection.aggregate(" + arguments + ")");
        });
    }

    /**
     * The import lines can only be written after the body, because the serializers add the names
     * they need while the values are written.
     */
    private String wrapScript(PagedQuery query, Runnable body) {
        writeLine("client = MongoClient(\"mongodb://localhost:27017/\")");
        writeLine("database = client[" + quote(query.getDatabaseName()) + "]");
        writeLine("collection = database[" + quote(query.getCollectionName()) + "]");
        newLine();
        writeHeader("#");
        newLine();
        body.run();
        String script = takeOutput();
        String imports = mapImports((Function<String, String>) PythonGenerator::importLine);
        return HEADER + "from pymongo import MongoClient" + getNewline() + imports + getNewline() + script;
    }

    /** "bson.code.Code" becomes "from bson.code import Code"; a plain module name is imported whole. */
    private static String importLine(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "import " + name;
        }
        return "from " + name.substring(0, dot) + " import " + name.substring(dot + 1);
    }

    private static String quote(String text) {
        return "\"" + PythonSerializer.escape(text) + "\"";
    }

    private void writeAssignment(String variable, Object value, FormatOptions options) {
        write(variable + " = ");
        writeValue(value, options);
        writeLine("");
    }

    /** Prints every document of the cursor and closes the client whatever happens. */
    private void writeCursorLoop(String call) {
        newLine();
        writeLine("cursor = " + call);
        write("try:");
        indent();
        newLine();
        write("for doc in cursor:");
        indent();
        newLine();
        write("print(doc)");
        outdent();
        outdent();
        newLine();
        write("finally:");
        indent();
        newLine();
        write("client.close()");
        outdent();
        newLine();
    }
}
