package t3.utils.shell.support.io.text;

import java.io.Closeable;
import java.io.IOException;

/**
 * Somewhere shell output is written as text: opened once, appended to, then closed.
 */
public interface TextWriter extends Closeable {

    void open() throws IOException;

    void append(String text) throws IOException;

    @Override
    void close() throws IOException;
}
