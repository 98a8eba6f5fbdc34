package t3.utils.transfer.jobs.session.target;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import t3.utils.jobs.transfer.endpoints.exporters.Exporter;

/**
 * Writes an export into a file, in UTF-8. The file is replaced if it exists; missing parent
 * folders are created.
 */
public class FileTarget implements Exporter {

    private final Path path;
    private Writer writer;

    public FileTarget(String path) {
        this.path = Paths.get(path);
    }

    @Override
    public Writer open() throws IOException {
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
        return writer;
    }

    @Override
    public void finish() throws IOException {
        writer.flush();
    }

    @Override
    public void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            Logger.warn(e, "Could not close {}", path);
        } finally {
            writer = null;
        }
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String getDescription() {
        return path.toString();
    }
}
