package t3.utils.gui;

/**
 * The spinners a pane can show while it loads.
 */
public enum SpinnerIcon {
    Spinner16x16(CanvasImage.Spinner16x16);

    final CanvasImage image;

    SpinnerIcon(CanvasImage image) {
        this.image = image;
    }
}
