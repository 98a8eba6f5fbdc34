package t3.utils.gui.controls.licensing.model;

/**
 * An item of a hierarchy a breadcrumb shows: its name and the item it belongs to.
 */
public interface DocumentValue {

    String getDisplayString();

    /** The item above, or null at the top. */
    DocumentValue getParent();

    boolean hasParent();
}
