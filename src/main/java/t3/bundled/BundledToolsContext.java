package t3.bundled;

/**
 * Anchors the class path resources of the tools that ship with the application: they are looked up
 * relative to this class, under "&lt;platform&gt;/&lt;version&gt;/&lt;executable&gt;".
 */
public final class BundledToolsContext {

	private BundledToolsContext() {
	}
}
