package t3.mcp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.pmw.tinylog.Logger;

/**
 * Unpacks the MongoDB MCP server bundled with the program into its install folder, so AI tools can
 * start it. A build without the bundle (the resource below) does not support it.
 */
public class McpServerInstaller {

    static final String BUNDLE = "/t3/mcp/mcp-server.zip";

    private final Path installDirectory;

    public McpServerInstaller(String installDirectory) {
        this.installDirectory = Paths.get(installDirectory);
    }

    /** Whether this build carries the server to install. */
    public static boolean isSupported() {
        return McpServerInstaller.class.getResource(BUNDLE) != null;
    }

    /**
     * Replaces the installed files with the bundled ones; an entry pointing outside the folder is
     * refused.
     */
    public void install() throws IOException {
        try (InputStream in = McpServerInstaller.class.getResourceAsStream(BUNDLE)) {
            if (in == null) {
                throw new IOException("This build carries no MCP server");
            }
            Files.createDirectories(installDirectory);
            try (ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    final Path target = installDirectory.resolve(entry.getName()).normalize();
                    if (!target.startsWith(installDirectory)) {
                        throw new IOException("Entry outside the install folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        Files.createDirectories(target);
                    } else {
                        Files.createDirectories(target.getParent());
                        Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Logger.info("MCP server installed in {}", installDirectory);
    }
}
