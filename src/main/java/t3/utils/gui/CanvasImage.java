package t3.utils.gui;

/**
 * Animated images shipped with the application, by their resource path.
 */
public enum CanvasImage {
    Spinner16x16("t3/utils/gui/animations/spinner-16x16.gif", 16);

    final String path;
    final int size;

    CanvasImage(String path, int size) {
        this.path = path;
        this.size = size;
    }
}
