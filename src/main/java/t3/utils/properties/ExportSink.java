package t3.utils.properties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Keeps the serialised properties in a file. Writes go to a temporary file first and replace the
 * target afterwards, so a crash while writing leaves the previous content intact.
 */
class ExportSink implements PropertyBytesStorage {
    private final File file;

    ExportSink(File file) {
        this.file = file;
    }

    @Override
    public byte[] readBytes() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    @Override
    public synchronized void writeBytes(byte[] data) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        File temp = new File(parent, file.getName() + ".tmp");
        Files.write(temp.toPath(), data);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
