package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Makes the spinners of loading panes and scan pages.
 */
public final class SpinnerFactory {

    private SpinnerFactory() {
    }

    public static LoadingSpinner create(Composite parent, int style, SpinnerIcon icon) {
        return CanvasFactory.load(new LoadingSpinner(parent, style), icon.image);
    }

    public static SpinnerControl create(Composite parent, int style, SpinnerImage image) {
        return CanvasFactory.load(new SpinnerControl(parent, style), image.image);
    }
}
