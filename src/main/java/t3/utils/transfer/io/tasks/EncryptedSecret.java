package t3.utils.transfer.io.tasks;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.jobs.transfer.endpoints.exporters.Exporter;
import t3.utils.transfer.io.tasks.formats.ArrayValue;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * The end of a file export's pipeline: formats each document with the export's format and writes
 * the text to its target. The target is opened on start and finished after the last document;
 * close releases it, so a failed export leaves what was written so far.
 */
public class EncryptedSecret implements ImportSinkSource {

    private final ArrayValue format;
    private final Exporter target;
    private Writer out;
    private long written;

    public EncryptedSecret(ArrayValue format, Exporter target) {
        this.format = format;
        this.target = target;
    }

    @Override
    public void start() {
        try {
            out = target.open();
            format.begin(out);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write to " + target.getDescription() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void accept(DocumentField document, ImportContext context) {
        try {
            format.write(out, DocumentConverter.toDocument(document), written++);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write to " + target.getDescription() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void finish(ImportContext context) {
        try {
            format.end(out);
            target.finish();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write to " + target.getDescription() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        target.close();
    }
}
