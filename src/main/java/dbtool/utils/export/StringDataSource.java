/*
 * Data source over an in-memory string. Every openReader call returns a fresh reader from the
 * start, length counts UTF-16 chars, and a null text makes both calls throw.
 */
package dbtool.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/** Reads data from a standard Java String. */
public class StringDataSource implements DataSource {
    private final String text;

    public StringDataSource(String text) {
        this.text = text;
    }

    @Override
    public Reader openReader() throws IOException {
        return new StringReader(text);
    }

    @Override
    public long length() {
        return text.length();
    }

}
