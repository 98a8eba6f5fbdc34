package app.veltavio;

import java.util.function.Consumer;

import t3.utils.export.tabletree.EmptyDocumentException;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;
import t3.veltavio.mapping.DataSource;

/**
 * How one SQL read turns rows into documents beyond plain conversion: what happens to a value
 * that cannot be converted, and who builds the fields of columns that need processing.
 */
public class ReadContext {

    /** Decides what a value that failed conversion becomes (a replacement field, or none). */
    public interface BadFieldHandler {
        void handleBadField(Consumer fields, DataSource column, String columnName, Exception error)
                throws OmitDocumentException, EmptyDocumentException, ExportException;
    }

    /** Builds the field(s) of a column whose value is not taken from its cell. */
    public interface FieldProcessor {
        void process(DataSource column, Consumer fields)
                throws OmitDocumentException, EmptyDocumentException, ExportException;
    }

    private final BadFieldHandler badFieldHandler;
    private final FieldProcessor fieldProcessor;

    public ReadContext(BadFieldHandler badFieldHandler, FieldProcessor fieldProcessor) {
        this.badFieldHandler = badFieldHandler;
        this.fieldProcessor = fieldProcessor;
    }

    public BadFieldHandler getBadFieldHandler() {
        return badFieldHandler;
    }

    public FieldProcessor getFieldProcessor() {
        return fieldProcessor;
    }
}
