package t3.utils.codegen.php;

import java.util.ArrayList;
import java.util.function.Function;

import org.bson.Document;

import t3.utils.LicenseFeature;
import t3.utils.codegen.ProgramGenerator;
import t3.utils.export.format.context.ExportContext;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;

/**
 * Builds a PHP script that runs a find or aggregate query through the MongoDB PHP library and
 * dumps each result document. The BSON classes the values need are imported with "use".
 */
public class PhpGenerator extends ProgramGenerator {

    private static final String HEADER = "<?php\n\n"
            + "// Requires the MongoDB PHP Driver and Library (composer require mongodb/mongodb)\n"
            + "// https://www.mongodb.com/docs/php-library/current/\n\n"
            + "require 'vendor/autoload.php';\n\n";

    @Override
    public String getName() {
        return "PHP";
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected SerializerConfig createSerializer(ExportContext ctx) {
        return new PhpSerializer(ctx);
    }

    @Override
    protected String formatDocumentQuery(FindQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("$filter", query.getFilter() == null ? new Document() : query.getFilter());
            writeCall("find", "$filter", findOptions(query, "allowDiskUse"));
        });
    }

    @Override
    protected String formatAggregateQuery(AggregateQuery query) {
        return wrapScript(query, () -> {
            writeAssignment("$pipeline", new ArrayList<>(query.getPipeline()));
            writeCall("aggregate", "$pipeline", aggregateOptions(query));
        });
    }

    /**
     * The "use" lines can only be written after the body, because the serializers add the classes
     * they need while the values are written.
     */
    private String wrapScript(PagedQuery query, Runnable body) {
        addImport("MongoDB\\Client");
        writeLine("$client = new Client('mongodb://localhost:27017');");
        writeLine("$collection = $client->selectCollection(" + PhpSerializer.quoteString(query.getDatabaseName()) + ", "
                + PhpSerializer.quoteString(query.getCollectionName()) + ");");
        newLine();
        writeHeader("//");
        newLine();
        body.run();
        String script = takeOutput();
        String uses = mapImports((Function<String, String>) (String name) -> "use " + name + ";");
        return HEADER + uses + getNewline() + script;
    }

    private void writeAssignment(String variable, Object value) {
        write(variable + " = ");
        writeValue(value);
        writeLine(";");
    }

    /**
     * Writes the options array when any option is set, then the call and a loop that dumps every
     * document of the cursor.
     */
    private void writeCall(String method, String argument, Document options) {
        String arguments = argument;
        if (!options.isEmpty()) {
            writeAssignment("$options", options);
            arguments += ", $options";
        }
        newLine();
        writeLine("$cursor = $collection->" + method + "(" + arguments + ");");
        openBlock("foreach ($cursor as $document)");
        write("var_dump($document);");
        closeBlock();
        newLine();
    }
}
