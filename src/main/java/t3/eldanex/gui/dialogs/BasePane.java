/*
 * Builds the common frame for a sidebar pane: an outer composite holding a content area, whose
 * first child is a header row with a title box and a toolbar box. The constructor lays out these
 * widgets and then calls three hooks that subclasses supply, in a fixed order: getTitle for the
 * label text, buildToolItems to fill the toolbar, and initialize to add the body. Subclasses put
 * their own widgets into getContentArea, or into a lazily created overflow area below them. The
 * pane-size array is a plain holder that subclasses may persist.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.AppWindow;
import t3.utils.Platform;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.theming.Theme;

public abstract class BasePane extends Composite {

    private Composite contentArea;
    private Composite overflowArea;
    protected AppWindow appWindow;

    /**
     * Stays null until setPaneSizes is called; OperationsPane overrides both accessors to store
     * the value in layout settings.
     */
    int[] paneSizes;

    final Composite headerArea;
    final Composite titleBox;
    final Composite toolbarBox;
    final Label titleLabel;
    final ToolBar toolBar;

    protected StackLayout stackLayout;


    /**
     * The hooks below run inside this super constructor, before a subclass's own field
     * initializers run. A subclass field assigned in buildToolItems or initialize must therefore
     * have no explicit initializer, or that initializer would overwrite the assignment once this
     * constructor returns.
     */
    BasePane(Composite composite, int i, AppWindow appWindow) {
        super(composite, i);

        this.appWindow = appWindow;

        setLayout(LayoutBuilder.create().margins(5, 0).build());
        setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, true).build());

        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayout(LayoutBuilder.create()
            .margins(5, 0).build());
        contentArea.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, true).build());

        headerArea = new Composite(contentArea, SWT.NONE);
        headerArea.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false).build());
        headerArea.setLayout(LayoutBuilder.create().build());

        titleBox = new Composite(headerArea, 0);
        titleBox.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false).build());
        titleBox.setLayout(LayoutBuilder.create()
            .spacing(8, Platform.isLinux() ? 8 : 5)
            .extendedMargins(Platform.isLinux() ? 5 : 0, 0, 5, 5)
            .build());
        // Borders are painted on every repaint in the theme's "smooth-border" color, falling back
        // to system gray when the theme has no such entry.
        titleBox.addPaintListener(event ->
            WidgetUtils.drawBorder(event.gc, titleBox,
                Theme.getColor("smooth-border",
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                true, true, false, false));

        titleLabel = new Label(titleBox, 0);
        titleLabel.setText(getTitle());
        titleLabel.setBackground(headerArea.getBackground());
        titleLabel.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false).build());

        toolbarBox = new Composite(headerArea, 0);
        toolbarBox.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false).build());
        toolbarBox.setLayout(LayoutBuilder.create()
            .margins(8, 0)
            .extendedMargins(8, 0, 0, Platform.isLinux() ? 2 : 5).build());
        toolbarBox.addPaintListener(event ->
            WidgetUtils.drawBorder(event.gc, toolbarBox,
                Theme.getColor("smooth-border",
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                false, true, false, false));

        toolBar = (ToolBar) WidgetFactory2.DEFAULT.createToolBar(toolbarBox);
        toolBar.setBackground(toolbarBox.getBackground());

        // The toolbar items are created before initialize, so initialize and the listeners it adds
        // can already refer to them.
        buildToolItems();

        initialize();
    }


    public abstract String getTitle();


    public abstract void buildToolItems();


    public abstract void initialize();


    /**
     * Created on the first call and reused after that. Because it is added to contentArea at that
     * moment, it follows every child that already exists there in layout order.
     */
    public Composite getOverflowArea() {

        if( overflowArea == null ) {
            overflowArea = new Composite(contentArea, 0);
            overflowArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).build());
        }

        return overflowArea;
    }


    public Composite getContentArea() {
        return contentArea;
    }


    public Composite getTitleBox() {
        return titleBox;
    }


    public Composite getToolbarBox() {
        return toolbarBox;
    }


    public int[] getPaneSizes() {
        return paneSizes;
    }


    public void setPaneSizes(int[] paneSizes) {
        this.paneSizes = paneSizes;
    }


    int getHeaderHeight() {
        return headerArea.getClientArea().height;
    }


    public void updateToolBarSpacing() {
        // Each call appends one more spacer (10 px, or 6 on Linux), so call it once per gap.
        WidgetUtils.addSpacer(toolBar, !Platform.isLinux() ? 10 : 6, false);
    }
}
