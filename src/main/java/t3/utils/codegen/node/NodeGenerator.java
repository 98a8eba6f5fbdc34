package t3.utils.codegen.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.codegen.ShellGeneratorBase;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.f.mongo.MongoSerializer;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * Builds a Node.js script that runs a find or aggregate query through the official driver and
 * logs each result document. The driver classes the values need (ObjectID, Binary...) are taken
 * from the driver's module; quoted names are modules of their own (e.g. "moment").
 */
public class NodeGenerator extends ShellGeneratorBase {

    private static final String HEADER = "// Requires the official MongoDB Node.js driver 3.x\n"
            + "// https://www.mongodb.com/docs/drivers/node/\n\n";

    private MongoSerializer serializer;

    @Override
    public String getName() {
        return "Node.js";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        serializer = new MongoSerializer(ctx);
        return serializer;
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("query", query.getFilter() == null ? new Document() : query.getFilter());
            writeCall("find", "query", findOptions(query, "allowDiskUse"));
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("pipeline", new ArrayList<>(query.getPipeline()));
            writeCall("aggregate", "pipeline", aggregateOptions(query));
        });
    }

    /**
     * The require lines can only be written after the body, because the serializers add the names
     * they need while the values are written.
     */
    private String wrapScript(PagedQuery query, Runnable body) {
        writeHeader("//");
        newLine();
        body.run();
        newLine();
        writeLine("const client = new MongoClient(\"mongodb://localhost:27017\", { useUnifiedTopology: true });");
        // Indented before the line ends, because the next line's indentation is written then.
        indent();
        writeLine("client.connect()");
        write(".then(() => client.db(" + serializer.quote(query.getDatabaseName()) + ").collection("
                + serializer.quote(query.getCollectionName()) + ")." + pendingCall + ".toArray())");
        newLine();
        write(".then(documents => documents.forEach(document => console.log(document)))");
        newLine();
        write(".catch(error => console.error(error))");
        newLine();
        write(".finally(() => client.close());");
        outdent();
        newLine();
        String script = takeOutput();

        List<String> names = new ArrayList<>();
        names.add("MongoClient");
        StringBuilder modules = new StringBuilder();
        for (String name : serializer.getImports()) {
            if (name.startsWith("\"")) {
                String module = name.substring(1, name.length() - 1);
                modules.append("const ").append(module).append(" = require(").append(name).append(");").append(getNewline());
            } else {
                names.add(name);
            }
        }
        String driver = "const { " + names.stream().collect(Collectors.joining(", ")) + " } = require(\"mongodb\");" + getNewline();
        return HEADER + driver + modules + getNewline() + script;
    }

    /** The driver call the script makes, e.g. find(query, options); set by writeCall. */
    private String pendingCall;

    private void writeAssignment(String variable, Object value) {
        write("const " + variable + " = ");
        writeValue(value);
        writeLine(";");
    }

    /**
     * Writes the options object when any option is set, its keys as plain property names; numbers
     * and flags are JavaScript literals, since the driver takes them as such.
     */
    private void writeCall(String method, String argument, Map<String, Object> options) {
        String arguments = argument;
        if (!options.isEmpty()) {
            write("const options = {");
            indent();
            // The serializer keeps its own indentation for the lines of nested documents.
            serializer.increaseIndent();
            int i = 0;
            for (Map.Entry<String, Object> option : options.entrySet()) {
                newLine();
                write(option.getKey() + ": ");
                Object value = option.getValue();
                if (value instanceof Number || value instanceof Boolean) {
                    write(String.valueOf(value));
                } else {
                    writeValue(value);
                }
                if (++i < options.size()) {
                    write(",");
                }
            }
            serializer.decreaseIndent();
            outdent();
            newLine();
            writeLine("};");
            arguments += ", options";
        }
        pendingCall = method + "(" + arguments + ")";
    }
}
