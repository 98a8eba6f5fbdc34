package t3.utils.gui;

/**
 * The spinners a scan page can show while it runs.
 */
public enum SpinnerImage {
    Spinner16x16(CanvasImage.Spinner16x16);

    final CanvasImage image;

    SpinnerImage(CanvasImage image) {
        this.image = image;
    }
}
