/*
 * Builds the index manager's status bar: a three-column row holding a stacked area, a vertical
 * separator and a size label. The stacked area shows either the index-count label or a result
 * host. The result host holds a status icon and an inner stack that switches between an
 * indeterminate progress bar with text and a plain result message. setStatus brings the result
 * host to the front, showEmpty brings back the count label, and showCount updates texts without
 * changing which layer is visible.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import t3.utils.BinaryTypeNames;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.widgets.WidgetTags;

public class IndexManagerPanel {

    private Composite stackHost;
    /**
     * Outer stack: its topControl is either emptyLabel or resultHost.
     */
    private StackLayout stack = new StackLayout();
    private Label emptyLabel;
    private Composite resultHost;
    private Label statusIcon;
    private Composite progressHost;
    /**
     * Inner stack inside progressHost: its topControl is progressRow while in progress and
     * resultRow otherwise.
     */
    private StackLayout progressStack = new StackLayout();
    private Composite progressRow;
    private ProgressBar progressBar;
    private Label progressLabel;
    private Composite resultRow;
    private Label resultLabel;
    private Label countLabel;

    public IndexManagerPanel(Composite parent) {
        final Composite panel = WidgetUtils.createComposite(parent, 1, true, true, false, true);

        // Stack: empty label OR status message
        Composite bar = new Composite(panel, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true).create());
        // The three columns hold, in order, the stack area, the separator and the count label.
        bar.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(3)
            .create());

        this.stackHost = new Composite(bar, SWT.NONE);
        this.stackHost.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, true).create());
        stackHost.setLayout(stack);

        this.emptyLabel = new Label(stackHost, SWT.NONE);
        this.emptyLabel.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, true).create());

        this.resultHost = new Composite(stackHost, SWT.NONE);
        // The icon takes one column and progressHost spans the other two.
        this.resultHost.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(3)
            .create());
        this.resultHost.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, true).create());

        statusIcon = new Label(resultHost, SWT.NONE);
        statusIcon.setLayoutData(GridDataBuilder.fillDefaults().create());

        // (stack in progressHost): layout for "in progress" OR "done" messages
        progressHost = new Composite(resultHost, SWT.NONE);
        progressHost.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .span(2, 1)
            .grab(true, true).create());
        progressHost.setLayout(progressStack);

        progressRow = new Composite(progressHost, SWT.NONE);
        progressRow.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(2)
            .create());
        progressRow.setLayoutData(GridDataBuilder.fillDefaults().create());

        // With the indeterminate style the bar animates on its own, and no progress value is ever
        // set here.
        progressBar = new ProgressBar(progressRow, SWT.INDETERMINATE);
        progressBar.setMinimum(0);
        progressBar.setLayoutData(GridDataBuilder.fillDefaults().create());

        progressLabel = new Label(progressRow, SWT.NONE);
        progressLabel.setLayoutData(GridDataBuilder.fillDefaults().create());
        WidgetTags.tag(progressLabel, "IM_IN_PROGRESS_MESSAGE_LABEL");

        // Done message
        resultRow = new Composite(progressHost, SWT.NONE);
        resultRow.setLayout(LayoutBuilder.fillDefaults().create());
        resultRow.setLayoutData(GridDataBuilder.fillDefaults().create());

        resultLabel = new Label(resultRow, SWT.NONE);
        resultLabel.setLayoutData(GridDataBuilder.swtDefaults().create());
        // This second call replaces the first, so the fill defaults are what take effect.
        resultLabel.setLayoutData(GridDataBuilder.fillDefaults().create());
        WidgetTags.tag(resultLabel, "IM_RESULT_MESSAGE_LABEL");

        // The panel starts with the count layer on top.
        showEmpty();

        // Separator
        final Label sep = new Label(bar, SWT.SEPARATOR | SWT.VERTICAL);
        // The height hint keeps the vertical separator at 20 pixels instead of stretching with the
        // row.
        sep.setLayoutData(GridDataBuilder.fillDefaults()
            .hint(SWT.DEFAULT, 20).create());

        // Summary row
        countLabel = new Label(bar, SWT.NONE);

        countLabel.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, true).create());
    }

    public void setStatus(String message, ProgressStatus status) {

        // Calls that arrive after the panel is disposed return without touching the widgets.
        if (WidgetUtils.isDisposed(resultHost)) {
            return;
        }

        // The icon comes from the status for every state, so a null status throws here.
        statusIcon.setImage(status.getIcon());

        // Only IN_PROGRESS shows the progress bar; every other status shows the plain result
        // message.
        if (ProgressStatus.IN_PROGRESS.equals(status)) {
            progressStack.topControl = progressRow;
            progressLabel.setText(message);

        } else {
            progressStack.topControl = resultRow;
            resultLabel.setText(message);
        }
        // The inner stack is laid out before the outer stack switches, so the result host appears
        // already sized.
        progressHost.layout(true, true);

        stack.topControl = resultHost;
        stackHost.layout(true, true);
    }

    public void showEmpty() {
        stack.topControl = emptyLabel;
        stackHost.layout(true, true);
        // The parent bar is laid out too, so the row resizes to the newly visible layer.
        stackHost.getParent().layout();
    }

    public void showCount(final Integer indexCount, final Number collectionSize) {
        // For example, 1 gives "1 Index", 2 gives "2 Indexes", and 0 gives "0 Index", because only
        // counts above one take the plural.
        emptyLabel.setText(indexCount + (indexCount > 1 ? " Indexes" : " Index"));
        countLabel.setText(BinaryTypeNames.format(collectionSize));
        // Relayout is needed so the new label widths are applied.
        countLabel.getParent().layout(true, true);
    }
}
