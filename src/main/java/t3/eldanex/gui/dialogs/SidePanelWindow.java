/*
 * Shows an existing content composite in its own shell next to an anchor area of the main window,
 * then returns the content when the window closes. createContents builds a bordered host composite
 * and moves the content into it, remembering where it came from. close puts the content back, runs
 * the caller's onClose callback, marks the app ready and schedules a delayed hide task before the
 * shell closes. Initial size and location come from the anchor rectangle and the main shell's
 * bounds.
 */
package t3.eldanex.gui.dialogs;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class SidePanelWindow extends Window {

    private Composite contentHolder;

    /**
     * Set only when reparentContents runs, so restoreParent does nothing if the contents were
     * never created.
     */
    private Composite originalParent;

    protected final Rectangle anchor;

    private final Runnable onClose;


    protected SidePanelWindow(final Shell parentShell, final Composite contentHolder, final Rectangle anchor, final int style, final Runnable onClose) {
        super(parentShell);
        this.setShellStyle(28);
        this.contentHolder = contentHolder;
        this.anchor = anchor;
        this.onClose = onClose;
    }

    /**
     * Borders are drawn on the top, right and bottom sides, not the left, where the panel meets
     * the anchor.
     */
    protected Control createContents(final Composite parent) {
        WindowHostComposite host = new WindowHostComposite(this, parent, 0, this);
        host.setLayout(LayoutBuilder.createCompact()
                                    .margins(0, 1, 1, 1)
                                    .build());
        host.setLayoutData(GridDataBuilder.create()
                                        .grab(true, true)
                                        .build());
        host.addPaintListener((event) -> {
            WidgetUtils.drawBorder(event.gc, host, Theme.getColorOrDefault("smooth-border", Display.getDefault()
                                                                      .getSystemColor(15)), true, true, false, true);
        });
        this.reparentContents(host);
        return host;
    }

    protected void reparentContents(final Composite newParent) {
        this.originalParent = this.contentHolder.getParent();
        this.contentHolder.setParent(newParent);
    }

    protected void restoreParent() {
        if (!WidgetUtils.isNullOrDisposed(this.originalParent)) {
            this.contentHolder.setParent(this.originalParent);
        }
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.addListener(
                27, (event) -> {
                    this.close();
                }
        );
    }

    protected Point getInitialLocation(final Point initialLocation) {
        Rectangle shellBounds = AppWindow.getShell()
                                  .getBounds();
        // The navigator's layout must be a GridLayout, or these casts fail. Example: shell at
        // (100,50) with height 800, anchor x 0, width 40 and height 600, margins of 5, and
        // scaled(1)=1 gives (146,244). The panel's bottom edge then lands 6 pixels above the
        // shell's bottom.
        return new Point(shellBounds.x + this.anchor.x + this.anchor.width
                + ((GridLayout)AppWindow.getInstance().getNavigator().getLayout()).marginLeft + WidgetUtils.scaled(1),
                shellBounds.y + shellBounds.height - this.anchor.height
                - ((GridLayout)AppWindow.getInstance().getNavigator().getLayout()).marginBottom - WidgetUtils.scaled(1));
    }

    protected Point getInitialSize() {
        // The height matches the anchor, so the panel spans the same vertical extent that
        // getInitialLocation assumes.
        return new Point(WidgetUtils.scaled(305), this.anchor.height);
    }

    @Override
    public boolean close() {
        // Must run before super.close, because closing disposes the shell and every child still in
        // it, including the borrowed content. If the original parent is already disposed, the
        // content stays in the host and is disposed with it.
        this.restoreParent();
        this.onClose.run();
        AppWindow.getInstance()
                 .setReady(true);
        // A new java.util.Timer runs DelayedHideTask once after 1000 ms on the timer's own thread,
        // not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new DelayedHideTask(this, timer), 1000L);
        return super.close();
    }

}
