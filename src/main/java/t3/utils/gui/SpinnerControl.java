package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The spinner of a page that runs a scan.
 */
public class SpinnerControl extends LoadingSpinner {

    public SpinnerControl(Composite parent, int style) {
        super(parent, style);
    }
}
