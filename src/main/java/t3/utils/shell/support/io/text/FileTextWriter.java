package t3.utils.shell.support.io.text;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes text to a file in UTF-8, replacing what the file held; the script task writes each
 * unit's shell output this way.
 */
public class FileTextWriter implements TextWriter {

    private final Path path;
    private Writer writer;

    public FileTextWriter(Path path) {
        this.path = path;
    }

    /** Creates the file's missing folders first: a task's default folder need not exist yet. */
    @Override
    public void open() throws IOException {
        Files.createDirectories(path.getParent());
        writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
    }

    @Override
    public void append(String text) throws IOException {
        if (writer == null) throw new IOException("Writer for " + path + " is not open");
        writer.write(text);
    }

    @Override
    public void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
