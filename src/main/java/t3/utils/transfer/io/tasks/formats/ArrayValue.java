package t3.utils.transfer.io.tasks.formats;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;

/**
 * Turns the documents of a file export into the text of one format (JSON, CSV, SQL). An export
 * calls begin once, write for every document in order, then end; what they produce goes to the
 * export's target writer. One instance serves one export.
 */
public abstract class ArrayValue {

    /** Writes what comes before the first document (an opening bracket, a header). */
    public abstract void begin(Writer out) throws IOException;

    /** Writes one document; index counts from 0. */
    public abstract void write(Writer out, Document document, long index) throws IOException;

    /** Writes what comes after the last document. */
    public abstract void end(Writer out) throws IOException;
}
