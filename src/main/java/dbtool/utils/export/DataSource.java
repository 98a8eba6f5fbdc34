package dbtool.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Text an import reads, from wherever it comes.
 */
public interface DataSource {

    /** A new reader over the whole text; the caller closes it. */
    Reader openReader() throws IOException;

    /** The size of the text, used for progress. */
    long length();
}
