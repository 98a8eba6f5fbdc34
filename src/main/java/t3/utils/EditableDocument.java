package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * A document an editor tab holds that can be saved to and opened from a file.
 */
public interface EditableDocument
{
	Shell getShell();

	/** The licence feature the editor belongs to. */
	LicenseFeature getAppFeature();

	FileType getFileType();

	/** The file the document was last saved to or opened from; null for none. */
	String getFilePath();

	void setFilePath(String path);

	/** The name of the file, shown in prompts; blank for none. */
	String getFileName();

	boolean hasFile();

	void setHasFile(boolean hasFile);

	boolean isModified();

	void setModified(boolean modified);

	boolean canSave();

	/** The document as the text to write. */
	String serialize() throws Exception;

	/**
	 * @return whether the text was written to the path
	 */
	boolean writeFile(String path, String text) throws Exception;

	void addRecentFile(String path);

	void showError(String message, Exception error);
}
