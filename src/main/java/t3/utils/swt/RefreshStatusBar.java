package t3.utils.swt;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A status line under results: when they were fetched (with how long ago, kept current every
 * minute) and a Refresh link that fetches them again.
 */
public class RefreshStatusBar extends Composite {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final int TICK_MILLIS = 60_000;

    private final Label status;
    private final boolean showAge;
    private LocalDateTime timestamp;

    /**
     * @param refreshable whether the Refresh link is shown
     * @param showAge whether "n minutes ago" follows the time
     * @param refresher run by the Refresh link
     */
    public RefreshStatusBar(Composite parent, int style, boolean refreshable, boolean showAge, Runnable refresher) {
        super(parent, style);
        this.showAge = showAge;
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(5, 2).build());
        setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (refreshable) {
            Link refresh = new Link(this, SWT.NONE);
            refresh.setText("<a>Refresh</a>");
            refresh.addListener(SWT.Selection, e -> {
                if (refresher != null) {
                    refresher.run();
                }
            });
        }
    }

    /** Shows when the results were fetched; null clears the line. */
    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
        update(timestamp);
    }

    private void update(LocalDateTime shown) {
        if (isDisposed() || shown != timestamp) {
            return;
        }
        status.setText(describe(shown, LocalDateTime.now(), showAge));
        layout(true);
        if (shown != null && showAge) {
            getDisplay().timerExec(TICK_MILLIS, () -> update(shown));
        }
    }

    static String describe(LocalDateTime fetched, LocalDateTime now, boolean withAge) {
        if (fetched == null) {
            return "";
        }
        String text = "Results fetched at " + TIME.format(fetched);
        if (withAge) {
            long minutes = Math.max(0, Duration.between(fetched, now).toMinutes());
            text += minutes == 0 ? " (less than a minute ago)"
                    : " (" + minutes + (minutes == 1 ? " minute ago)" : " minutes ago)");
        }
        return text;
    }
}
