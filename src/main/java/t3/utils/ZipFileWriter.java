/*
 * Writes one file into a new zip archive at the given path as a single entry named entryName, and
 * returns that path.
 */
package t3.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFileWriter {
	public static Path zipFile(Path path, File file, String entryName) throws IOException {
		// Files.newOutputStream creates or truncates the archive, and closing the zip stream
		// finishes it.
		try (final var zipOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
			ZipEntry zipEntry = new ZipEntry(entryName);
			zipOut.putNextEntry(zipEntry);
			// The whole file is read into memory as UTF-8 text and written back as UTF-8.
			IOUtils.write(IOUtils.toString(new FileInputStream(file), StandardCharsets.UTF_8), zipOut, StandardCharsets.UTF_8);
			zipOut.closeEntry();
			zipOut.flush();
		}
		return path;
	}
}
