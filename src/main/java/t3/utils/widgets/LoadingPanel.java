package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerIcon;
import t3.utils.swt.LayoutBuilder;

/**
 * Stands in for results while a request runs: a spinner, "Running..." with the time taken so far
 * (counted from {@link #start(LocalDateTime)}, updated every second) and a Cancel link that runs
 * the cancel action once. The panel is centred in its parent.
 */
public class LoadingPanel extends Composite {

    private static final int TICK_MILLIS = 1000;

    private final Label status;
    private final boolean showElapsed;
    private LocalDateTime startTime;

    /**
     * @param cancellable whether a Cancel link is shown
     * @param showElapsed whether the time taken is shown
     * @param onCancel run when Cancel is clicked
     */
    public LoadingPanel(Composite parent, int style, boolean cancellable, boolean showElapsed, Runnable onCancel) {
        super(parent, style);
        this.showElapsed = showElapsed;
        setLayout(LayoutBuilder.create().setColumns(1).build());
        Composite center = new Composite(this, SWT.NONE);
        center.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        center.setLayout(LayoutBuilder.create().setColumns(3).build());
        SpinnerFactory.create(center, SWT.NONE, SpinnerIcon.Spinner16x16).start();
        status = new Label(center, SWT.NONE);
        status.setText("Running...");
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (cancellable) {
            Link cancel = new Link(center, SWT.NONE);
            cancel.setText("<a>Cancel</a>");
            cancel.addListener(SWT.Selection, e -> {
                cancel.setEnabled(false);
                status.setText("Cancelling...");
                if (onCancel != null) {
                    onCancel.run();
                }
            });
        }
    }

    /** Starts counting the time taken from the given start. */
    public void start(LocalDateTime start) {
        this.startTime = start;
        if (showElapsed) {
            tick();
        }
    }

    private void tick() {
        if (isDisposed() || startTime == null) {
            return;
        }
        status.setText("Running... " + formatElapsed(Duration.between(startTime, LocalDateTime.now())));
        status.getParent().layout(true);
        getDisplay().timerExec(TICK_MILLIS, this::tick);
    }

    /** The time taken as m:ss, or h:mm:ss from an hour on. */
    static String formatElapsed(Duration elapsed) {
        long seconds = Math.max(0, elapsed.getSeconds());
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, rest) : String.format("%d:%02d", minutes, rest);
    }
}
