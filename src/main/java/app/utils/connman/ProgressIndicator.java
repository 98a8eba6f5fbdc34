package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A progress bar under a running script or task: counts up with work done, and goes back to empty
 * when a new run starts.
 */
public class ProgressIndicator {

	private final ProgressBar bar;

	public ProgressIndicator(final Composite parent) {
		bar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout) {
			bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		bar.setMinimum(0);
		bar.setMaximum(100);
	}

	/** Back to empty, for the next run. */
	public void reset() {
		if (!bar.isDisposed()) {
			bar.setSelection(0);
		}
	}
}
