package t3.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a lazily loaded tree: its label, its icon, and its children once they are loaded.
 */
public interface TreeElement {

    String getText();

    Image getImage();

    boolean hasChildren();

    /** Completes with the children; loading may run off the UI thread. */
    CompletableFuture getChildrenFuture();
}
