package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * The page an analysis tab shows while an analysis runs: status, progress and a cancel button.
 */
class ProgressPage extends Composite {

	final Label statusLabel;
	final ProgressBar progressBar;
	final Button cancelButton;

	ProgressPage(AnalysisTab tab) {
		super(tab.pageStack, SWT.NONE);
		setLayout(new GridLayout(1, false));
		statusLabel = new Label(this, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		progressBar = new ProgressBar(this, SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		progressBar.setMaximum(100);
		cancelButton = new Button(this, SWT.PUSH);
		cancelButton.setText("Cancel");
		// The worker stops between documents and reports the partial result as aborted.
		cancelButton.addListener(SWT.Selection, e -> tab.controller.cancelTask(tab));
	}

	void setStatusText(String text) {
		statusLabel.setText(text);
		layout(true);
	}

	void setProgress(int percent) {
		progressBar.setSelection(percent);
	}
}
