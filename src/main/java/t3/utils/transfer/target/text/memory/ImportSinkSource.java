package t3.utils.transfer.target.text.memory;

import t3.utils.shell.support.io.text.TextWriter;

/**
 * A text target held in memory, for previews: what is written is kept and read back with
 * {@link #getValue()}. Opening starts over with no text.
 */
public class ImportSinkSource implements TextWriter {

    private final StringBuilder text = new StringBuilder();

    @Override
    public void open() {
        text.setLength(0);
    }

    @Override
    public void append(String value) {
        text.append(value);
    }

    /** The text stays readable after closing. */
    @Override
    public void close() {
        // nothing is held open
    }

    /** All text written since the last open. */
    public String getValue() {
        return text.toString();
    }
}
