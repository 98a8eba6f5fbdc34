package t3.utils.properties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.AppPaths;

/**
 * Keeps the serialised properties in a file named by a path string; a relative name is taken
 * inside the application's data directory. A missing file reads as empty.
 */
class StringStorage implements PropertyBytesStorage {
    private final ExportSink file;

    StringStorage(String path) {
        Path target = Paths.get(path);
        if (!target.isAbsolute()) {
            target = AppPaths.resolve(path);
        }
        this.file = new ExportSink(target.toFile());
    }

    @Override
    public byte[] readBytes() throws IOException {
        try {
            return file.readBytes();
        } catch (java.nio.file.NoSuchFileException e) {
            return new byte[0];
        }
    }

    @Override
    public void writeBytes(byte[] data) throws IOException {
        file.writeBytes(data);
    }
}
