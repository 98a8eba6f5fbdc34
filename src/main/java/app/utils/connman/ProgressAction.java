package app.utils.connman;

/**
 * What a progress dialog does when the user cancels.
 */
@FunctionalInterface
public interface ProgressAction {

	void run();
}
