package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * A small modal window with a message, the current step, a running progress bar and a Cancel
 * button, for work that runs on another thread. Every method may be called from any thread; open
 * blocks (running the event loop) until the dialog is closed.
 */
public class ProgressDialog {

	private final Shell parent;
	private final boolean cancelDisabled;
	private Shell shell;
	private Label messageLabel;
	private Label statusLabel;
	private Label lockLabel;
	private String title = "";
	private String message = "";
	private String status = "";
	private LockMode lockMode = LockMode.UNLOCKED;
	private ProgressAction action;
	private Consumer<Event> cancelListener;
	private volatile boolean closed;

	/**
	 * @param cancelDisabled true hides the Cancel button (the work cannot be stopped)
	 */
	public ProgressDialog(final Shell parent, final boolean cancelDisabled) {
		this.parent = parent;
		this.cancelDisabled = cancelDisabled;
	}

	/** A cancellable dialog over the window that holds the composite. */
	public ProgressDialog(final Composite owner) {
		this(owner.getShell(), false);
	}

	public void setTitle(final String title) {
		this.title = title;
		ui(() -> shell.setText(title));
	}

	public void setMessage(final String message) {
		this.message = message;
		ui(() -> messageLabel.setText(message));
	}

	/** The step now running. */
	public void setStatus(final String status) {
		this.status = status;
		ui(() -> {
			statusLabel.setText(status);
			shell.layout(true, true);
		});
	}

	/** A step finished: logged, and shown with its outcome. */
	public void completeStep(final String step, final boolean success, final boolean warning) {
		Logger.info("{}: {}", step, success ? warning ? "done with warnings" : "done" : "failed");
		setStatus(step + (success ? warning ? " - done with warnings" : " - done" : " - failed"));
	}

	public void setLockMode(final LockMode lockMode) {
		this.lockMode = lockMode;
		ui(() -> lockLabel.setText(lockMode.isLocked() ? "Read-only connection" : ""));
	}

	/** Run when the user cancels. */
	public void setAction(final ProgressAction action) {
		this.action = action;
	}

	/** Told when the user cancels, with the button's event. */
	public void setCancelListener(final Consumer<Event> listener) {
		this.cancelListener = listener;
	}

	/** The scan ended (finished or cancelled): the step line says so. */
	public void finishScan() {
		setStatus("Finished");
	}

	/** Shows the dialog and runs the event loop until it is closed. Must be called on the UI thread. */
	public void open() {
		if (closed) {
			return;
		}
		create();
		shell.open();
		final Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Hides the dialog without ending the work (it can be shown again by the work's owner). */
	public void hide() {
		ui(() -> shell.setVisible(false));
	}

	public void close() {
		closed = true;
		ui(() -> shell.dispose());
	}

	private void create() {
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
		final GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		barData.widthHint = 360;
		bar.setLayoutData(barData);
		statusLabel = new Label(shell, SWT.WRAP);
		statusLabel.setText(status);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lockLabel = new Label(shell, SWT.NONE);
		lockLabel.setText(lockMode.isLocked() ? "Read-only connection" : "");
		if (!cancelDisabled) {
			final Button cancel = new Button(shell, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			cancel.addListener(SWT.Selection, e -> cancel(e));
		}
		shell.addListener(SWT.Close, e -> {
			// Closing the window by its title bar cancels like the button.
			if (!closed) {
				e.doit = false;
				cancel(e);
			}
		});
		shell.pack();
		if (parent != null) {
			final org.eclipse.swt.graphics.Rectangle p = parent.getBounds();
			final org.eclipse.swt.graphics.Point s = shell.getSize();
			shell.setLocation(p.x + (p.width - s.x) / 2, p.y + (p.height - s.y) / 2);
		}
	}

	private void cancel(final Event e) {
		if (cancelListener != null) {
			cancelListener.accept(e);
		}
		if (action != null) {
			action.run();
		} else if (cancelListener == null) {
			close();
		}
	}

	/** Runs on the UI thread once the dialog exists; changes before open are kept in the fields. */
	private void ui(final Runnable r) {
		final Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
		display.asyncExec(() -> {
			if (shell != null && !shell.isDisposed()) {
				r.run();
			}
		});
	}
}
