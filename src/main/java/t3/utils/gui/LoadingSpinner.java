package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * An animated image that plays while something loads.
 */
public class LoadingSpinner extends AnimatedImageCanvas {

    public LoadingSpinner(Composite parent, int style) {
        super(parent, style);
    }
}
