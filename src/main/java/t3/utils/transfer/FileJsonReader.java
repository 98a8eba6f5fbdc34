/*
 * Feeds a JsonValidator from a file: the constructor opens the file and records its size as
 * totalSize, and readChunk hands out its contents as UTF-8 text in chunks of up to 65536 bytes
 * until closeSource closes it.
 */
package t3.utils.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileJsonReader extends JsonValidator {
    private String filePath;
    private InputStream input = null;

    @Override
    protected String readChunk() {

        try {
            // read returns -1 at end of file; that and an IOException both give "", which the
            // validator takes as end of input.
            int read = input.read(buffer);
            return read <= 0 ? "" : new String(buffer, 0, read, StandardCharsets.UTF_8);
        }catch (IOException ex) {
            return "";
        }
    }

    /**
     * Throws FileNotFoundException when the file can't be opened.
     */
    public FileJsonReader(String fPath) throws FileNotFoundException {
        this.filePath = fPath;
        init();
    }

    private void init() throws FileNotFoundException {
        File srcFile = new File(filePath);
        this.totalSize = srcFile.length();
        this.offset = 0;
        input = new FileInputStream(srcFile);
    }

    /**
     * 2 << 15 is 65536 bytes; although declared below init, the buffer is set up before the
     * constructor body runs.
     */
    private byte[] buffer = new byte[2 << 15];

    @Override
    public boolean closeSource() {
        // Returns true when nothing was opened; false only if close throws.
        if (input != null) {
            try {
                input.close();
            }catch (Exception ex) {
                return false;
            }
        }

        return true;
    }
}
