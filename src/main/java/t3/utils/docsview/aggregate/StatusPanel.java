package t3.utils.docsview.aggregate;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The line under a results view telling when the query started, how long it ran and when it
 * finished.
 */
public class StatusPanel extends Composite {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Label started;
    private final Label elapsed;
    private final Label finished;

    public StatusPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(3, false));
        started = new Label(this, SWT.NONE);
        elapsed = new Label(this, SWT.NONE);
        finished = new Label(this, SWT.NONE);
    }

    public void setStarted(LocalDateTime time) {
        started.setText(time == null ? "" : "Started " + TIME.format(time));
        layout(true);
    }

    public void setElapsed(Duration duration) {
        elapsed.setText(duration == null ? "" : "ran " + duration.toMillis() + " ms");
        layout(true);
    }

    public void setFinished(LocalDateTime time) {
        finished.setText(time == null ? "" : "finished " + TIME.format(time));
        layout(true);
    }
}
