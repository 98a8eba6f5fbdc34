package t3.utils.gui.colorpresets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import app.utils.docsview.DocumentTableViewer;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * A custom widget to display a color table.
 */
public class ColorTableEditor {
    /**
     * Shown on the "Custom" entry of the cell popup menu.
     */
    final Image pickerIcon = IconRegistry2.getIcon(IconKey.ColorPicker);
    private final ColorScheme defaults;
    TableViewer viewer;
    /**
     * List of PresetMenuEntry used to fill the copy menu. It is unset until setPresets is called.
     */
    List presets;
    /**
     * Read by the label providers. It starts false, so rows draw in the disabled style until
     * setEnabled(true) is called.
     */
    boolean enabled;
    Color disabledForeground = ColorRegistry.getColor(new RGB(94, 93, 94));
    Image disabledIcon = IconRegistry2.getIcon(IconKey.ColorDisabled);
    /**
     * One ColorItem per colorable, filled once in buildTable. Every bulk operation walks this
     * list.
     */
    private List rows;
    private ToolBar toolBar;

    /**
     * Build a new color table editor with a schem of default values
     *
     * @param parent     parent widget to attach to
     * @param coloring   List of items to color
     * @param defaults   ColorScheme of default values
     * @param colors     ColorScheme of current values
     * @param showCopier Whether the copier tool should be displayed in the toolbar
     */
    public ColorTableEditor(Composite parent, List coloring, ColorScheme defaults, ColorScheme colors,
                            boolean showCopier) {
        // Stored before the layout is built so that "Reset to default" has values to restore.
        this.defaults = defaults;
        buildLayout(parent, coloring, colors, showCopier);
    }

    /**
     * Build the layout for the color table
     *
     * @param parent     parent composite to attach to
     * @param coloring   list of items to color
     * @param colorable  colors to set for each element
     * @param showCopier whether to show the copier tool
     */
    private void buildLayout(Composite parent, List coloring, ColorScheme colorable, boolean showCopier) {
        // The toolbar is created before the table, so it sits above the table in the parent
        // layout.
        createToolBar(parent, showCopier);
        buildTable(parent, coloring, colorable);
    }

    /**
     * Create the table's tool bar with buttons
     *
     * @param tableParent parent composite to place this tool bar
     * @param showCopier  whether to show the copier tool
     */
    private void createToolBar(Composite tableParent, boolean showCopier) {
        // The toolbar gets its own composite that grabs horizontal space only, while the table
        // composite grabs both directions.
        Composite toolbarColumn = new Composite(tableParent, SWT.NONE);
        toolbarColumn.setLayout(LayoutBuilder.create().build());
        toolbarColumn.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(toolbarColumn);
        // Maps each tool item to its IconKey so that a Linux paint listener can swap in disabled
        // or normal icons.
        Map iconTools = new HashMap();
        {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText("Set all to none");
            item.setImage(IconRegistry2.getIcon(IconKey.ColorSetToNone));
            item.addSelectionListener(new ClearColorsListener(this));
            iconTools.put(item, IconKey.ColorSetToNone);
        }
        {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText("Reset to default");
            item.setImage(IconRegistry2.getIcon(IconKey.ColorResetToDefault));
            item.addSelectionListener(new ResetColorsListener(this));
            iconTools.put(item, IconKey.ColorResetToDefault);
        }
        // The copy drop-down is added only on request. Its menu reads presets, so setPresets
        // should be called before it is used.
        if (showCopier) {
            ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setImage(IconRegistry2.getIcon(IconKey.ColorSameColorsAs));
            item.setText("Copy colors from");
            item.addSelectionListener(new CopyColorsListener(this, toolbarColumn));
            iconTools.put(item, IconKey.ColorSameColorsAs);
        }
        // The icon-swapping paint listener is installed only on Linux.
        if (Platform.isLinux()) {
            toolBar.addPaintListener(new ToolBarPaintListener(this, iconTools));
        }
    }

    /**
     * Apply the colors from the given scheme
     *
     * @param schemeToApply scheme with the colors to apply
     */
    final void applyColors(ColorScheme schemeToApply) {
        // Each row takes the scheme's color for its colorable. Colorables the scheme lacks become
        // NONE through ColorScheme.getColor.
        for (ColorItem row : (List<ColorItem>) rows) {
            row.setPreset(schemeToApply.getColor(row.getInfo()));
        }
        // Rows are changed in place, so a refresh is needed to repaint them.
        viewer.refresh();
    }

    /**
     * Set all colors to none
     */
    final void setAllToNone() {
        for (ColorItem row : (List<ColorItem>) rows) {
            row.setPreset(ColorPreset.NONE);
        }
        viewer.refresh();
    }

    /**
     * Reset all colors to the default values given on construction
     */
    public void resetToDefault() {
        // Uses the defaults given to the constructor, not the colors that were current at
        // construction.
        for (ColorItem row : (List<ColorItem>) rows) {
            row.setPreset(defaults.getColor(row.getInfo()));
        }
        viewer.refresh();
    }

    /**
     * Creates the table viewer with the data type and color columns
     *
     * @param container           the container composite to attach the table to
     * @param data                the list of items to add to the table
     * @param currentActiveColors the currently active colors to display in the table
     */
    private void buildTable(Composite container, List data,
                            ColorScheme currentActiveColors) {
        // The table gets its own composite because TableColumnLayout must be the only layout of
        // the table's parent.
        Composite tableParent = new Composite(container, SWT.NONE);
        tableParent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        Table table = (Table) WidgetFactory2.TABLE.create(tableParent);
        TableColumn tc1 = new TableColumn(table, SWT.NONE);
        tc1.setText("Data Type");
        // Both columns are fixed-width with equal weight 1, so each always takes half of the table
        // width.
        tc1.setResizable(false);
        TableColumn tc2 = new TableColumn(table, SWT.NONE);
        tc2.setText("Color");
        TableColumnLayout layout1 = new TableColumnLayout();
        layout1.setColumnData(tc1, new ColumnWeightData(1));
        layout1.setColumnData(tc2, new ColumnWeightData(1));
        tc2.setResizable(false);
        tableParent.setLayout(layout1);
        // Only the second column, "Color", gets editing support. Column one just names the data
        // type.
        viewer = new DocumentTableViewer(table);
        TableViewerColumn column1 = new TableViewerColumn(viewer, tc1);
        column1.setLabelProvider(new DelegatingStyledCellLabelProvider(new ColorLabelProvider2(this)));
        TableViewerColumn column = new TableViewerColumn(viewer, tc2);
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(new ColorLabelProvider(this)));
        column.setEditingSupport(new ColorOptionEditingSupport(this, viewer, tableParent));
        // The input is always an Object array, passed through as the elements.
        IStructuredContentProvider contentProvider = (IStructuredContentProvider) inputElement ->
                (Object[]) inputElement;
        viewer.setContentProvider(contentProvider);
        // The row order follows the order of the data list. Each row starts with the color from
        // the current scheme, or NONE if the scheme has none.
        rows = new ArrayList();
        for (Colorable c : (List<Colorable>) data) {
            ColorOption o = currentActiveColors.getColor(c);
            rows.add(new ColorItem(c, o));
        }
        // The viewer gets an array copy of the list. Rows are then changed in place, never added
        // or removed.
        viewer.setInput(rows.toArray());
    }

    /** The table of the colours, for an owner that lays its header out again. */
    public TableViewer getViewer() {
        return viewer;
    }

    /**
     * Set the list of remaining presets to add to the preset list
     *
     * @param presets list of remaining presets
     */
    public void setPresets(List presets) {
        this.presets = presets;
    }

    /**
     * Obtain a map of all colors
     *
     * @return map of colorable and color options
     */
    public Map getColors() {
        // Keys are the colorables, so duplicate colorables in the input collapse to the last row.
        Map map = new HashMap();
        for (ColorItem row : (List<ColorItem>) rows) {
            map.put(row.getInfo(), row.getPreset());
        }
        return map;
    }

    /**
     * Enable or disable the widget.
     *
     * @param enabled Sets the enabled state
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The toolbar and the table are both switched. The refresh lets the label providers apply
        // or drop the disabled icon and foreground.
        toolBar.setEnabled(enabled);
        viewer.getTable().setEnabled(enabled);
        viewer.refresh();
    }
}
