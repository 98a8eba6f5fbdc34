package t3.utils.progress.ui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.progress.ProgressTask;

/**
 * The status log of one operation: every logged line with its time, and the operation's log
 * file when it wrote one, read-only so it can be copied.
 */
public class StatusLogDialog extends BaseDialog {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final ProgressTask task;

    public StatusLogDialog(Shell parent, ProgressTask task) {
        super(parent, true);
        this.task = task;
        setDialogTitle("Status log - " + task);
    }

    /** The log as shown: one "time [level] text" line per entry. */
    static String format(ProgressTask task) {
        StringBuilder text = new StringBuilder();
        for (ProgressTask.LogEntry entry : task.getLog()) {
            text.append(TIME.format(entry.getTime())).append("  ");
            if (entry.getLevel() != app.utils.docsview.MessageLevel.NORMAL) {
                text.append('[').append(entry.getLevel()).append("] ");
            }
            text.append(entry.getText()).append('\n');
        }
        if (task.getLogFile() != null) {
            text.append("\nLog file: ").append(task.getLogFile()).append('\n');
        }
        return text.toString();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        data.heightHint = 300;
        text.setLayoutData(data);
        text.setText(format(task));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
