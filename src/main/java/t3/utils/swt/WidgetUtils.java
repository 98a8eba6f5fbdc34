package t3.utils.swt;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;

/**
 * Static helpers every tab uses: liveness checks on widgets that may have been disposed while
 * work ran elsewhere, running code on the UI thread, DPI scaling, separators, help icons and
 * themed borders. Widgets reached after their tab closed are skipped rather than touched, since
 * SWT throws on any call to a disposed widget.
 */
public final class WidgetUtils {

    /** DPI the layout constants in the code are written for. */
    private static final float BASE_DPI = 96f;

    private static Point dpi;

    /** Item data key of the colour the user gave a tab. */
    public static final String TAB_COLOR = "t3.tabColor";

    private WidgetUtils() {
    }

    // ---------------------------------------------------------------- liveness

    /** Null counts as disposed: there is nothing left to update. */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isAlive(Widget widget) {
        return !isDisposed(widget);
    }

    public static boolean isUsable(Widget widget) {
        return !isDisposed(widget);
    }

    public static boolean isAvailable(Widget widget) {
        return !isDisposed(widget);
    }

    /** Whether the tree exists and is not disposed. */
    public static boolean isTreeUsable(org.eclipse.swt.widgets.Tree tree) {
        return tree != null && !tree.isDisposed();
    }

    public static boolean isUnusable(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isGone(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isDetached(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isTabDisposed(Widget tab) {
        return isDisposed(tab);
    }

    /** A menu that is gone can no longer get a default item. */
    public static boolean isDisabled(Menu menu) {
        return isDisposed(menu);
    }

    /** An editor that is gone has no text to offer. */
    public static boolean isEmpty(Widget editor) {
        return isDisposed(editor);
    }

    /** A control being torn down must be left alone; callers skip their update then. */
    public static boolean isBusy(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean isLocked(Widget widget) {
        return isDisposed(widget);
    }

    /** True once the control can take no more layout (null or disposed). */
    public static boolean isLaidOut(Widget widget) {
        return isDisposed(widget);
    }

    public static boolean canLayout(Composite composite) {
        return !isDisposed(composite);
    }

    public static boolean anyDisposed(Widget... widgets) {
        for (Widget w : widgets) {
            if (isDisposed(w)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyDisposed(Widget... widgets) {
        return anyDisposed(widgets);
    }

    /** While a composite defers its layout, only cheap changes are made; the layout comes later. */
    public static boolean isLayoutSuspended(Composite composite) {
        return !isDisposed(composite) && composite.isLayoutDeferred();
    }

    // ---------------------------------------------------------------- UI thread

    public static Display getDisplay() {
        Display current = Display.getCurrent();
        return current != null ? current : Display.getDefault();
    }

    private static boolean onUiThread(Display display) {
        return display.getThread() == Thread.currentThread();
    }

    /** Queues the runnable on the UI thread; a disposed display drops it. */
    public static void runAsync(Runnable runnable) {
        Display display = getDisplay();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    /** Queues the runnable and skips it when the widget is gone by the time it runs. */
    public static void runAsync(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            if (!isDisposed(widget)) {
                runnable.run();
            }
        });
    }

    public static void runLater(Runnable runnable) {
        runAsync(runnable);
    }

    public static void asyncExec(Runnable runnable) {
        runAsync(runnable);
    }

    public static void asyncExec(Widget widget, Runnable runnable) {
        runAsync(widget, runnable);
    }

    /** Runs at once on the UI thread, otherwise waits for the UI thread to run it. */
    public static void runSync(Runnable runnable) {
        Display display = getDisplay();
        if (onUiThread(display)) {
            runnable.run();
        } else if (!display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    public static <T> T runSync(Supplier<T> supplier) {
        Object[] result = new Object[1];
        runSync((Runnable) () -> result[0] = supplier.get());
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static void runSync(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        runSync(() -> {
            if (!isDisposed(widget)) {
                runnable.run();
            }
        });
    }

    public static void syncExec(Widget widget, Runnable runnable) {
        runSync(widget, runnable);
    }

    /** Runs at once when already on the UI thread, otherwise queues it there. */
    public static void runOnUiThread(Runnable runnable) {
        Display display = getDisplay();
        if (onUiThread(display)) {
            runnable.run();
        } else if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static void runOnUiThread(Widget widget, Runnable runnable) {
        runOnWidget(widget, runnable);
    }

    public static void runInUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runInUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnShellThread(Shell shell, Runnable runnable) {
        if (isDisposed(shell)) {
            runOnUiThread(runnable);
        } else {
            runOnWidget(shell, runnable);
        }
    }

    public static void runOnDisplay(Display display, Runnable runnable) {
        if (display != null && !display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    /**
     * Runs on the widget's UI thread while the widget lives: at once when already there,
     * otherwise queued, checking again when it runs.
     */
    public static void runOnWidget(Widget widget, Runnable runnable) {
        if (isDisposed(widget)) {
            return;
        }
        Display display = widget.getDisplay();
        if (onUiThread(display)) {
            runnable.run();
        } else {
            display.asyncExec(() -> {
                if (!isDisposed(widget)) {
                    runnable.run();
                }
            });
        }
    }

    public static void runIfNotDisposed(Widget widget, Runnable runnable) {
        runOnWidget(widget, runnable);
    }

    public static void runOn(Widget widget, Runnable runnable) {
        runOnWidget(widget, runnable);
    }

    /**
     * Queued after the pending layout so that sizes and locations read by the runnable are
     * final.
     */
    public static void runOnLayout(Widget widget, Runnable runnable) {
        runAsync(widget, runnable);
    }

    public static void runWhenReady(Widget widget, Runnable runnable) {
        runAsync(widget, runnable);
    }

    public static void runAfterLayout(Widget widget, Runnable runnable) {
        runAsync(widget, runnable);
    }

    /** Queued so that the focus change happens after the popup that took it has closed. */
    public static void runWithFocus(Control control, Runnable runnable) {
        runAsync(control, runnable);
    }

    /**
     * Runs a block of widget changes with redrawing of the active shell off, so the result is
     * painted once.
     */
    public static void runBatched(Runnable runnable) {
        Display display = getDisplay();
        Shell shell = display.getActiveShell();
        if (shell == null && display.getShells().length > 0) {
            shell = display.getShells()[0];
        }
        if (isDisposed(shell)) {
            runnable.run();
            return;
        }
        shell.setRedraw(false);
        try {
            runnable.run();
        } finally {
            if (!shell.isDisposed()) {
                shell.setRedraw(true);
            }
        }
    }

    /** Completes the future on the UI thread, so its dependent stages may touch widgets. */
    public static <T> void complete(CompletableFuture<T> future, T value) {
        runOnUiThread(() -> future.complete(value));
    }

    public static <T> void completeExceptionally(CompletableFuture<T> future, Throwable error) {
        runOnUiThread(() -> future.completeExceptionally(error));
    }

    // ---------------------------------------------------------------- scaling

    private static Point dpi() {
        if (dpi == null) {
            dpi = getDisplay().getDPI();
        }
        return dpi;
    }

    /** Converts a size written for 96 DPI into pixels on this display. */
    public static int toPixelsX(int value) {
        return Math.round(value * dpi().x / BASE_DPI);
    }

    public static int toPixelsY(int value) {
        return Math.round(value * dpi().y / BASE_DPI);
    }

    public static int scale(int value) {
        return toPixelsX(value);
    }

    public static int scaled(int value) {
        return toPixelsX(value);
    }

    public static int dp(int value) {
        return toPixelsX(value);
    }

    public static int scaleByDpi(int value) {
        return toPixelsX(value);
    }

    public static int scaleWidth(int value) {
        return toPixelsX(value);
    }

    public static int scaleHorizontal(int value) {
        return toPixelsX(value);
    }

    public static int scaleHeight(int value) {
        return toPixelsY(value);
    }

    public static int scaleY(int value) {
        return toPixelsY(value);
    }

    public static int scaledY(int value) {
        return toPixelsY(value);
    }

    /** True when the display is not at the base DPI, so fixed pixel sizes must be scaled. */
    public static boolean isCompact() {
        return dpi().y != (int) BASE_DPI;
    }

    // ---------------------------------------------------------------- values

    /** The text as an int, or null when it is empty, not a number or out of int range. */
    public static Integer parseInteger(Text text) {
        if (isDisposed(text)) {
            return null;
        }
        try {
            return Integer.valueOf(text.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Colour stored as 0xRRGGBB. */
    public static RGB toRgbValue(Integer value) {
        int v = value;
        return new RGB((v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
    }

    /** Normalises a sort direction to SWT.UP, SWT.DOWN or SWT.NONE. */
    public static int toSortDirection(int direction) {
        if (direction == SWT.UP || direction == SWT.DOWN) {
            return direction;
        }
        return SWT.NONE;
    }

    public static int toDirectionCode(int direction) {
        return toSortDirection(direction);
    }

    /** Up, then down, then unsorted, then up again. */
    public static int nextSortDirection(int direction) {
        switch (toSortDirection(direction)) {
        case SWT.UP:
            return SWT.DOWN;
        case SWT.DOWN:
            return SWT.NONE;
        default:
            return SWT.UP;
        }
    }

    /** Up becomes down and down up; unsorted starts with up. */
    public static int flipDirection(int direction) {
        return toSortDirection(direction) == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    /** The key that commits a field's input: Return or the keypad's Enter. */
    public static boolean isPlainKey(int keyCode) {
        return keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR;
    }

    // ---------------------------------------------------------------- layout and state

    public static void layoutParent(Composite composite) {
        if (!isDisposed(composite)) {
            composite.layout(true, true);
        }
    }

    public static void relayout(Composite composite) {
        layoutParent(composite);
    }

    public static void applyLayoutData(Control control, GridData data) {
        if (!isDisposed(control)) {
            control.setLayoutData(data);
        }
    }

    /** One column with no margins, the layout of a composite that only hosts another. */
    public static void applyGridLayout(Composite composite) {
        composite.setLayout(LayoutBuilder.fill().setSpacing(0, 0).build());
    }

    public static void disposeChildren(Composite composite) {
        if (isDisposed(composite)) {
            return;
        }
        for (Control child : composite.getChildren()) {
            child.dispose();
        }
    }

    public static void bringToFront(Control control) {
        if (isDisposed(control)) {
            return;
        }
        Shell shell = control.getShell();
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
        control.setFocus();
    }

    /** Enables or disables every descendant; the composite itself stays as it is. */
    public static void setChildrenEnabled(Composite composite, boolean enabled) {
        if (isDisposed(composite)) {
            return;
        }
        for (Control child : composite.getChildren()) {
            if (child instanceof Composite) {
                setChildrenEnabled((Composite) child, enabled);
            }
            child.setEnabled(enabled);
        }
    }

    /** Enables or disables the composite and every descendant. */
    public static void setEnabledRecursive(Composite composite, boolean enabled) {
        if (isDisposed(composite)) {
            return;
        }
        setChildrenEnabled(composite, enabled);
        composite.setEnabled(enabled);
    }

    public static void setEnabledRecursively(Composite composite, boolean enabled) {
        setEnabledRecursive(composite, enabled);
    }

    /** Enables or disables the menu item while it lives. */
    public static void setEnabled(org.eclipse.swt.widgets.MenuItem item, boolean enabled) {
        if (!isDisposed(item)) {
            item.setEnabled(enabled);
        }
    }

    public static void setText(org.eclipse.swt.widgets.MenuItem item, String text) {
        if (!isDisposed(item)) {
            item.setText(text);
        }
    }

    /** Brings the shell to the front, restored if it was minimized. */
    public static void activate(Shell shell) {
        if (isDisposed(shell)) {
            return;
        }
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
    }

    /** A tree that is gone or holds no items. */
    public static boolean isTreeEmpty(org.eclipse.swt.widgets.Tree tree) {
        return isDisposed(tree) || tree.getItemCount() == 0;
    }

    public static void setEnabledState(ToolItem item, boolean enabled) {
        if (!isDisposed(item) && item.getEnabled() != enabled) {
            item.setEnabled(enabled);
        }
    }

    /** The tab item of the folder that shows the control (or one of its ancestors), or null. */
    public static CTabItem findTabItem(Control control) {
        for (Control c = control; c != null && !c.isDisposed(); c = c.getParent()) {
            Composite parent = c.getParent();
            if (parent instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) parent).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public static CTabItem getTabItem(Control control) {
        return findTabItem(control);
    }

    /** Whether any tab of the folder has a colour of its own (kept as the item's TAB_COLOR data). */
    public static boolean hasTabColors(CTabFolder folder) {
        for (CTabItem item : folder.getItems()) {
            if (item.getData(TAB_COLOR) != null) {
                return true;
            }
        }
        return false;
    }

    /** A framed, flat, themed folder with the helpers that add a tab for a control in one call. */
    public static AggregationToolBar createTabFolder(Composite parent) {
        return new AggregationToolBar(parent, true);
    }

    public static CTabItem createTabItem(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    // ---------------------------------------------------------------- widgets

    /**
     * A composite with a grid layout of the given columns that fills its cell as asked.
     */
    public static Composite createComposite(Composite parent, int columns, boolean fillHorizontal,
            boolean fillVertical, boolean grabHorizontal, boolean grabVertical) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fill().setColumns(columns).build());
        composite.setLayoutData(new GridData(fillHorizontal ? SWT.FILL : SWT.BEGINNING,
                fillVertical ? SWT.FILL : SWT.CENTER, grabHorizontal, grabVertical));
        return composite;
    }

    public static Composite createGridComposite(Composite parent, int columns, boolean fillHorizontal,
            boolean fillVertical, boolean grabHorizontal, boolean grabVertical) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, grabHorizontal, grabVertical);
    }

    public static Composite createPanel(Composite parent, int columns, boolean fillHorizontal,
            boolean fillVertical, boolean grabHorizontal, boolean grabVertical) {
        return createComposite(parent, columns, fillHorizontal, fillVertical, grabHorizontal, grabVertical);
    }

    /** A label filling its row; wrap makes long text break onto more lines. */
    public static Label createLabel(Composite parent, boolean wrap) {
        Label label = new Label(parent, wrap ? SWT.WRAP : SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    /**
     * A text line filling its row: a link that wraps when link is true (its anchors are handled by
     * the caller), else a label.
     */
    public static Control createTextControl(Composite parent, boolean link) {
        if (!link) {
            return createLabel(parent, false);
        }
        Link control = new Link(parent, SWT.WRAP);
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return control;
    }

    /** A horizontal line across all columns of the parent's grid. */
    public static Label createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        if (parent.getLayout() instanceof GridLayout) {
            data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
        }
        separator.setLayoutData(data);
        return separator;
    }

    public static Label addSeparator(Composite parent) {
        return createSeparator(parent);
    }

    public static Label addHorizontalLine(Composite parent) {
        return createSeparator(parent);
    }

    /**
     * Adds an info item to the toolbar whose tooltip gives the hint, wrapped to lines of about
     * width pixels so a long hint stays readable.
     */
    public static void showHint(ToolBar toolBar, String text, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry.getIcon(IconKey.Info));
        GC gc = new GC(toolBar);
        int charWidth;
        try {
            charWidth = Math.max(1, (int) gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            gc.dispose();
        }
        item.setToolTipText(org.apache.commons.text.WordUtils.wrap(text, Math.max(20, toPixelsX(width) / charWidth)));
    }

    public static ToolItem addSeparator(ToolBar toolBar) {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    public static ToolItem addSeparator(ToolBar toolBar, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        item.setWidth(toPixelsX(width));
        return item;
    }

    /**
     * A separator item holding its own control, so a menu can be attached to it; the control is
     * a vertical line when asked, an empty gap otherwise.
     */
    public static ToolItem addSeparatorItem(ToolBar toolBar, int width, boolean line) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        Label control = new Label(toolBar, line ? SWT.SEPARATOR | SWT.VERTICAL : SWT.NONE);
        item.setControl(control);
        item.setWidth(toPixelsX(width));
        return item;
    }

    /** An empty cell that takes one slot of the parent's grid. */
    public static Label addSpacer(Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    /** An empty gap of the given width between tool items. */
    public static ToolItem addSpacer(ToolBar toolBar, int width) {
        return addSeparatorItem(toolBar, width, false);
    }

    public static ToolItem addSpacer(ToolBar toolBar, int width, boolean line) {
        return addSeparatorItem(toolBar, width, line);
    }

    /** An empty label spanning span.x columns and span.y rows with the given size hint. */
    public static Label createSpacer(Composite parent, Point span, Point size) {
        Label spacer = new Label(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, false, span.x, span.y);
        data.widthHint = toPixelsX(size.x);
        data.heightHint = toPixelsY(size.y);
        spacer.setLayoutData(data);
        return spacer;
    }

    public static void attachMenu(Control control, Menu menu) {
        if (!isDisposed(control)) {
            control.setMenu(menu);
        }
    }

    public static void setDropDownMenu(ToolBar toolBar, Menu menu) {
        attachMenu(toolBar, menu);
    }

    public static Menu createContextMenu(Control control) {
        Menu menu = new Menu(control);
        control.setMenu(menu);
        return menu;
    }

    /** Opens the menu at the mouse pointer. */
    public static void showMenu(Menu menu) {
        if (isDisposed(menu)) {
            return;
        }
        menu.setLocation(menu.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }

    public static void showPopupMenu(Menu menu) {
        showMenu(menu);
    }

    // ---------------------------------------------------------------- help icons

    /**
     * Breaks the text into lines no wider than the given number of pixels at the control's
     * font, since SWT tooltips do not wrap by themselves.
     */
    static String wrap(Control control, String text, int width) {
        if (width <= 0 || text == null) {
            return text;
        }
        GC gc = new GC(control);
        try {
            int max = toPixelsX(width);
            StringBuilder out = new StringBuilder();
            for (String paragraph : text.split("\n", -1)) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                StringBuilder line = new StringBuilder();
                for (String word : paragraph.split(" ")) {
                    String candidate = line.length() == 0 ? word : line + " " + word;
                    if (line.length() > 0 && gc.textExtent(candidate).x > max) {
                        out.append(line).append('\n');
                        line.setLength(0);
                        line.append(word);
                    } else {
                        line.setLength(0);
                        line.append(candidate);
                    }
                }
                out.append(line);
            }
            return out.toString();
        } finally {
            gc.dispose();
        }
    }

    private static Label helpLabel(Composite parent, IconKey icon, String text, int width) {
        Label label = new Label(parent, SWT.NONE);
        label.setImage(IconRegistry.getIcon(icon));
        label.setToolTipText(wrap(parent, text, width));
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        return label;
    }

    private static ToolItem helpItem(ToolBar toolBar, IconKey icon, String text, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry.getIcon(icon));
        item.setToolTipText(wrap(toolBar, text, width));
        return item;
    }

    public static Label addHelpIcon(Composite parent, String text) {
        return helpLabel(parent, IconKey.Help, text, 0);
    }

    public static Label addHelpText(Composite parent, String text, int width) {
        return helpLabel(parent, IconKey.Help, text, width);
    }

    public static Label addInfoTooltip(Composite parent, String text, int width) {
        return helpLabel(parent, IconKey.Info, text, width);
    }

    public static ToolItem addHelpText(ToolBar toolBar, String text) {
        return helpItem(toolBar, IconKey.Help, text, 0);
    }

    public static ToolItem addHelpTooltip(ToolBar toolBar, String text, int width) {
        return helpItem(toolBar, IconKey.Help, text, width);
    }

    /** A help icon in the composite whose tooltip is the text, wrapped at the width. */
    public static Label addHelpTooltip(Composite parent, String text, int width) {
        return helpLabel(parent, IconKey.Help, text, width);
    }

    public static ToolItem addInfoItem(ToolBar toolBar, String text, int width) {
        return helpItem(toolBar, IconKey.Info, text, width);
    }

    /** The help text becomes the tooltip of the composite and of all its children. */
    public static void setHelpText(Composite composite, String text, int width) {
        String wrapped = wrap(composite, text, width);
        composite.setToolTipText(wrapped);
        for (Control child : composite.getChildren()) {
            child.setToolTipText(wrapped);
        }
    }

    // ---------------------------------------------------------------- links

    /** Opens the link's target (the href of its anchor) in the system browser when clicked. */
    public static void enableLinks(Link link) {
        link.addListener(SWT.Selection, e -> launch(e.text));
    }

    public static void installLinkHandler(Link link) {
        enableLinks(link);
    }

    public static void applyLinkStyle(Link link) {
        link.setLinkForeground(Theme.getColor("links", new RGB(68, 128, 234)));
        enableLinks(link);
    }

    /** Opens the first anchor of the link's text. */
    public static void openLink(Link link) {
        String text = link.getText();
        int start = text.indexOf("href=\"");
        if (start >= 0) {
            int end = text.indexOf('"', start + 6);
            launch(text.substring(start + 6, end));
            return;
        }
        start = text.indexOf("<a>");
        if (start >= 0) {
            launch(text.substring(start + 3, text.indexOf("</a>", start)));
        }
    }

    private static void launch(String target) {
        if (target != null && !target.isEmpty() && !Program.launch(target)) {
            Logger.warn("Could not open {}", target);
        }
    }

    // ---------------------------------------------------------------- messages

    public static void showMessage(Shell shell, String message) {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText(shell.getText());
        box.setMessage(message);
        box.open();
    }

    /** Shows the document as indented JSON in a read-only, resizable window. */
    public static void showDocument(Shell parent, Document document) {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Document");
        shell.setLayout(LayoutBuilder.create().build());
        Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setText(document.toJson(JsonWriterSettings.builder().indent(true).build()));
        shell.setSize(toPixelsX(600), toPixelsY(500));
        shell.open();
    }

    public static void showDocumentDialog(Shell parent, Document document) {
        showDocument(parent, document);
    }

    // ---------------------------------------------------------------- theme and borders

    private static Color borderColor() {
        return Theme.getColor("smooth-border", getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }

    /**
     * Draws the chosen edges of the composite's client area (top, bottom, left, right) in the
     * given colour.
     */
    public static void drawBorder(GC gc, Composite composite, Color color, boolean top, boolean bottom,
            boolean left, boolean right) {
        Rectangle area = composite.getClientArea();
        Color old = gc.getForeground();
        gc.setForeground(color);
        int x2 = area.x + area.width - 1;
        int y2 = area.y + area.height - 1;
        if (top) {
            gc.drawLine(area.x, area.y, x2, area.y);
        }
        if (bottom) {
            gc.drawLine(area.x, y2, x2, y2);
        }
        if (left) {
            gc.drawLine(area.x, area.y, area.x, y2);
        }
        if (right) {
            gc.drawLine(x2, area.y, x2, y2);
        }
        gc.setForeground(old);
    }

    public static void drawFrame(GC gc, Composite composite, boolean top, boolean bottom, boolean left,
            boolean right) {
        drawBorder(gc, composite, borderColor(), top, bottom, left, right);
    }

    public static void paintBorder(GC gc, Composite composite, boolean top, boolean bottom, boolean left,
            boolean right) {
        drawFrame(gc, composite, top, bottom, left, right);
    }

    public static void paintBorder(GC gc, Composite composite) {
        drawFrame(gc, composite, true, true, true, true);
    }

    public static void drawBottomAndRight(GC gc, Composite composite) {
        drawFrame(gc, composite, false, true, false, true);
    }

    public static void setBackground(Control control, Color color) {
        if (!isDisposed(control)) {
            control.setBackground(color);
        }
    }

    public static void setBackgroundColor(Control control, Color color) {
        setBackground(control, color);
    }

    /**
     * Gives the colour to every descendant of the composite that is one of the given kinds
     * (controls inherit no background from a tool bar, for example).
     */
    public static void setChildrenBackground(Composite composite, Color color, Class<?>[] kinds) {
        if (isDisposed(composite)) {
            return;
        }
        for (Control child : composite.getChildren()) {
            for (Class<?> kind : kinds) {
                if (kind.isInstance(child)) {
                    child.setBackground(color);
                }
            }
            if (child instanceof Composite) {
                setChildrenBackground((Composite) child, color, kinds);
            }
        }
    }

    public static void applyColorTo(Composite composite, Color color, Class<?> kind) {
        setChildrenBackground(composite, color, new Class<?>[] { kind });
    }

    /** Gives the composite the theme's main background, which its children inherit. */
    public static void applyBackground(Composite composite) {
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        composite.setBackground(Theme.getColor("primary-background",
                composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
    }

    public static void applyTheme(Composite composite) {
        applyBackground(composite);
        composite.setForeground(Theme.getColor("text", composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)));
    }

    public static void styleComposite(Composite composite) {
        applyTheme(composite);
    }

    public static void configure(Composite composite) {
        applyTheme(composite);
    }

    public static void initialize(Composite composite) {
        applyTheme(composite);
    }

    public static void applyStyle(Composite composite) {
        applyTheme(composite);
    }

    /** Dialog headers stand out on the secondary background. */
    public static void styleHeader(Composite header) {
        header.setBackgroundMode(SWT.INHERIT_FORCE);
        header.setBackground(Theme.getColor("secondary-background",
                header.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND)));
    }

    public static void decorateHeader(Composite header) {
        styleHeader(header);
    }

    /** Selected tabs take the main background, the folder the secondary one. */
    public static void styleTabFolder(CTabFolder folder) {
        Display display = folder.getDisplay();
        folder.setSelectionBackground(Theme.getColor("primary-background",
                display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        folder.setSelectionForeground(Theme.getColor("text", display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)));
        folder.setBackground(Theme.getColor("secondary-background",
                display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
    }

    /** Wraps a plain or styled label provider so it can sit on a viewer column. */
    public static CellLabelProvider createLabelProvider(Object provider) {
        if (provider instanceof CellLabelProvider) {
            return (CellLabelProvider) provider;
        }
        if (provider instanceof IStyledLabelProvider) {
            return new DelegatingStyledCellLabelProvider((IStyledLabelProvider) provider);
        }
        if (provider instanceof org.eclipse.jface.viewers.ILabelProvider) {
            org.eclipse.jface.viewers.ILabelProvider plain = (org.eclipse.jface.viewers.ILabelProvider) provider;
            return new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return plain.getText(element);
                }

                @Override
                public org.eclipse.swt.graphics.Image getImage(Object element) {
                    return plain.getImage(element);
                }
            };
        }
        throw new IllegalArgumentException("Not a label provider: " + provider);
    }
}
