package t3.utils.ui;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

/**
 * Shows files in the desktop's file manager.
 */
public final class FileBrowser {

	private FileBrowser() {
	}

	/**
	 * Opens the folder that holds the file (or the folder itself), so the user finds a file the
	 * program has just written.
	 *
	 * @throws IllegalStateException when the desktop has no program for folders
	 */
	public static void openLocation(Path path) {
		final Path folder = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
		if (folder == null || !Program.launch(folder.toString())) {
			throw new IllegalStateException("Could not open the folder of " + path);
		}
	}
}
