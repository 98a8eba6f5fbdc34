package t3.utils;

import java.io.File;

/**
 * An editor tab whose text can be loaded from and saved to a script file.
 */
public interface ScriptController
{
	void handleAction(Action action);

	/** The file the script was loaded from or saved to; null for none. */
	String getFilePath();

	void setFilePath(String filePath);

	/** The name shown on the tab: the script file's name, or "Untitled" for none. */
	default String getTabName()
	{
		String path = getFilePath();
		return path == null ? "Untitled" : new File(path).getName();
	}

	boolean isUnsaved();

	void setUnsaved(boolean unsaved);

	/** Whether the editor still exists; a closed editor loads and saves nothing. */
	boolean isAlive();

	/**
	 * @return false when the editor was closed meanwhile
	 */
	boolean loadScript(String filePath, String contents) throws Exception;

	String readScript() throws Exception;

	/**
	 * @return false when the editor was closed meanwhile
	 */
	boolean saveScript(String path, String contents) throws Exception;

	void onError(String message, Exception error);

	/** Records that a file of the type was opened in the editor. */
	void logOpenedFile(String fileType);
}
