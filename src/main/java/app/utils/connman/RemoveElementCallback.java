package app.utils.connman;

/**
 * The primary read preference under the name the legacy shell compares modes with.
 */
public final class RemoveElementCallback {

	public static final ReadPreferenceMode PRIMARY = ReadPreferenceMode.PRIMARY;

	private RemoveElementCallback() {
	}
}
