package t3.eldanex.mongodb.query;

/**
 * The query builder a projection section belongs to: it builds its query text again when the
 * section's rows change as a whole (reset).
 */
public interface ProjectionEditorHost {

	void refreshProjection();

	/** Opens a row for the field selected in the builder's field list; nothing without a list. */
	default void openEditor() {
	}
}
