/*
 * Writes the field entries of an analysed schema to a CSV file on a worker thread and returns a
 * future for the written file. The entry list gathered by the parent collector is walked in order,
 * and only field nodes become rows of name, global probability, total count, kind, types and
 * comments. Progress text goes to the listener through the SWT display, and a failed write
 * completes the future exceptionally.
 */
package app.docx.template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import t3.utils.NamedThread;
import t3.utils.swt.WidgetUtils;

public class CsvSchemaExporter extends SchemaEntryCollector {

    public CsvSchemaExporter(AnalysisResult model) {
        super(model);
    }

    public CompletableFuture<File> exportAsync(File f, ProgressListener listener) {
        CompletableFuture<File> result = new CompletableFuture<>();
        // Wraps the caller's listener so it stops updating once the future is cancelled, and posts
        // each update through Display.asyncExec so the listener runs on the UI thread, whichever
        // thread reports.
        ProgressListener innerListener = s -> {
            if (result.isCancelled()) {
                return;
            }
            Display.getDefault().asyncExec(() -> listener.setText(s));
        };
        innerListener.setText("Generating document body...");
        new NamedThread(() -> {
            try {
                writeCsv(f);
                WidgetUtils.complete(result, f);
            } catch (Exception exc) {
                Logger.error(exc, "Unexpected exception while generating documentation.");
                WidgetUtils.completeExceptionally(result, exc);
            }
        }, "Documentation writer").start();
        return result;
    }

    private void writeCsv(File f) {
        StringBuilder builder = new StringBuilder();
        String lineSep = System.lineSeparator();
        builder.append("name,global_probability,total_count,kind,field_type,comments" + lineSep);
        // The root entry and all type entries are skipped here, so each row stands for one field
        // node.
        for (PathEntry entry : entries) {
            if (!(entry.schemaNode instanceof FieldNode)) {
                continue;
            }
            FieldNode field = (FieldNode) entry.schemaNode;
            builder.append(StringEscapeUtils.escapeCsv(field.getName()));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(String.valueOf(field.getGlobalProbability())));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(String.valueOf(field.getTotalCount())));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(field.isArrayElement() ? "array element" : "field"));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(describeTypes(field)));
            builder.append(',');
            builder.append(StringEscapeUtils.escapeCsv(field.getComments()));
            builder.append(lineSep);
        }
        // The old file is removed first; if writing fails it is removed again so no partial CSV
        // remains, and the exception is rethrown unchecked for exportAsync to log and report.
        FileUtils.deleteQuietly(f);
        try (OutputStream out = new FileOutputStream(f)) {
            IOUtils.write(builder.toString(), out, StandardCharsets.UTF_8);
            out.flush();
        } catch (Exception exc) {
            FileUtils.deleteQuietly(f);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Joins the field's type names with commas; exactly one type yields the bare name, any other
     * count is bracketed, e.g. types a and b give "[a,b]" and no types give "[]", which escapeCsv
     * then quotes because of the comma.
     */
    private String describeTypes(FieldNode field) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (TypeNode type : field.getTypes()) {
            if (!first) {
                result.append(',');
            }
            result.append(type.getType().toString());
            first = false;
        }
        if (field.getTypes().size() == 1) {
            return result.toString();
        } else {
            return "[" + result.toString() + "]";
        }
    }
}
