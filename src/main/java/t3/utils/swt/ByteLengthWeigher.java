package t3.utils.swt;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LoadingPanel;

/**
 * The pane a plan view shows while an explain runs; see {@link LoadingPanel}.
 */
public class ByteLengthWeigher extends LoadingPanel {

    public ByteLengthWeigher(Composite parent, int style, boolean cancellable, boolean showElapsed, Runnable onCancel) {
        super(parent, style, cancellable, showElapsed, onCancel);
    }
}
