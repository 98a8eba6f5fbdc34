package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * A small JSON document in the settings directory, read whole and written whole.
 */
final class SettingsFile {

	private final Path file;

	SettingsFile(final String name) {
		final Path dir = AppPaths.getSettingsDirectory();
		this.file = dir == null ? null : dir.resolve(name);
	}

	/** The stored document; empty when there is none or it cannot be read. */
	Document read() {
		if (file == null || !Files.isRegularFile(file)) {
			return new Document();
		}
		try {
			return Document.parse(Files.readString(file, StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot read {}", file);
			return new Document();
		}
	}

	void write(final Document d) {
		if (file == null) {
			Logger.warn("No settings directory; {} is not saved", d.keySet());
			return;
		}
		try {
			Files.writeString(file, d.toJson(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error(e, "Cannot write {}", file);
		}
	}
}
