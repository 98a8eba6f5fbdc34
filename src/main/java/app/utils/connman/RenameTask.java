package app.utils.connman;

/**
 * Reports the steps of connecting the legacy shell: each begins and later finishes, successfully
 * or not.
 */
public interface RenameTask {

	void begin(String title);

	/** @param quiet a failure is not shown to the user (it is still logged) */
	void finish(String title, boolean success, boolean quiet);
}
