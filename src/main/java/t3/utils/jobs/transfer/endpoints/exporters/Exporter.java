package t3.utils.jobs.transfer.endpoints.exporters;

import java.io.IOException;
import java.io.Writer;

/**
 * Where the text of a file export goes (a file, the clipboard). The export opens it once, writes
 * the formatted documents, then finishes it; close runs in every case, also after a failure, and
 * releases what open took.
 */
public interface Exporter {

    /** Opens the target for writing; called once, before the first document. */
    Writer open() throws IOException;

    /** Called after the last document, when everything was written. */
    void finish() throws IOException;

    /** Releases the target; after finish, or instead of it when the export failed. */
    void close();

    /** What the target is, for messages: the file path, "Clipboard". */
    String getDescription();
}
