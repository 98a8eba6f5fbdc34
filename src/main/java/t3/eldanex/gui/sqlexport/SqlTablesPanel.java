package t3.eldanex.gui.sqlexport;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.mapping.DetailOptions;
import t3.utils.sqlexport.mapping.SchemaSource;
import t3.utils.sqlexport.mapping.SqlTable;
import t3.utils.sqlexport.mapping.TableDetails;
import t3.utils.sqlexport.mapping.TableSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.SashLayout;
import t3.utils.swt.WidgetUtils;

/**
 * Panel listing the SQL tables with a detail panel for each table.
 */
public class SqlTablesPanel extends SashLayout {

    /** The schema source. */
    private SchemaSource schemaSource;

    /** The table source. */
    private TableSource tableSource;

    /** The table viewer. */
    private TableViewer tableViewer;

    /** The column title information. */
    private TableColumn tableTitle;

    /** The panel. */
    private Composite detailArea;

    /** The panel. */
    private Composite detailHolder;

    /** The panel's layout. */
    private StackLayout detailLayout;

    /** Maps of tables to their panels. */
    private Map detailsByTable;

    /**
     * Constructor.
     *
     * @param parent the parent widget
     * @param style the style
     */
    public SqlTablesPanel(Composite parent, int style) {
        super(parent, style);
        setSashWidth(WidgetUtils.scale(5));
        // Maps each SqlTable to its stacked detail panel; it is replaced on every reset.
        detailsByTable = new HashMap();

        // Create the table panel.
        final Composite tableArea = new Composite(this, SWT.NONE);
        // The margins leave a pixel on the edges where the frame is drawn by the paint listener.
        tableArea.setLayout(LayoutBuilder.create().setMargins(0, 1, 1, 0).build());
        tableArea.addPaintListener(e -> {
            WidgetUtils.drawFrame(e.gc, tableArea, true, false, false, true);
        });

        // Create the viewer.
        TableViewerPanel viewPanel = new TableViewerPanel(tableArea, SWT.NONE);
        viewPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        tableViewer = viewPanel.getTableViewer();
        tableViewer.getTable().setLinesVisible(false);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.addSelectionChangedListener(e -> showSelectedTable());
        tableTitle = viewPanel.getTitleColumn();
        viewPanel.setActionListener(new TableActionListener(this));

        // Create the unit detail area.
        detailArea = new Composite(this, SWT.DOUBLE_BUFFERED);
        detailArea.setLayout(LayoutBuilder.create().setMargins(1, 0, 1, 0).build());
        detailArea.addPaintListener(e -> {
            WidgetUtils.drawFrame(e.gc, detailArea, true, false, true, false);
        });
        // Creates the initial empty holder so showDetail and createDetail always have a parent.
        resetDetailArea();

        // Position the sash.
        setWeights(new int[] {1,4});
    }

    /**
     * Shows the selected table.
     */
    private void showSelectedTable() {
        Object o = tableViewer.getStructuredSelection().getFirstElement();
        // Selections of other element types leave the current detail panel showing.
        if (o instanceof SqlTable) {
            showDetail((SqlTable) o, null);
        }
    }

    /**
     * Clears the detail area.
     */
    private void resetDetailArea() {
        // Replaced before disposing the holder, so no entry points to a disposed panel.
        detailsByTable = new HashMap();

        // Clear the detail siblings.
        if (detailHolder != null && !detailHolder.isDisposed()) {
            detailHolder.dispose();
        }

        detailHolder = new Composite(detailArea, SWT.NONE);
        detailHolder.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        detailLayout = new StackLayout();
        detailHolder.setLayout(detailLayout);
    }

    /**
     * Set the table source.
     *
     * @param tableSource the table source
     */
    public void setTableSource(TableSource tableSource) {
        this.tableSource = tableSource;
    }

    /**
     * Set the source of schema details.
     *
     * @param schemaSource the schema source
     */
    public void setSchemaSource(SchemaSource schemaSource) {
        this.schemaSource = schemaSource;
    }

    /**
     * Refreshes the panel contents.
     */
    public void refresh() {

        // Fill the table.
        List<SqlTable> tables = Collections.emptyList();
        if (tableSource != null) {
            tables = tableSource.getTables();
        }

        // Fill the table viewer and its title.
        Comparator<SqlTable> names = Comparator.comparing(SqlTable::getName);
        // The viewer shows tables sorted by name, while detail panels are built in source order.
        Object[] sorted = tables.stream().sorted(names).toArray();
        tableViewer.setInput(sorted);
        tableTitle.setText("SQL Tables (" + sorted.length + ")");

        // Fill the detail panels.
        resetDetailArea();

        for (SqlTable table : tables) {
            createDetail(table);
        }

        // Shows the detail for any selection kept across the new input, using null options.
        showSelectedTable();
    }

    /**
     * Reveal the selected table.
     *
     * @param table the table
     * @param options the panel options
     */
    public void selectTable(SqlTable table, DetailOptions options) {
        revealTable(table);
        DetailOptions _options = options;
        if (options == null) {
            // With no options given, the table's own defaults are applied.
            _options = table.getDefaultOptions();
        }
        showDetail(table, _options);
    }

    /**
     * Reveal a table in the list.
     *
     * @param table the table
     */
    private void revealTable(SqlTable table) {
        tableViewer.setSelection(new StructuredSelection(table), true);
    }

    /**
     * Show a table detail.
     *
     * @param table the table to show
     * @param options the options (may be null)
     */
    private void showDetail(SqlTable table, DetailOptions options) {
        // Tables without a panel, such as ones not in the last refresh, are ignored silently.
        UnitDetailPanel panel = (UnitDetailPanel) detailsByTable.get(table);
        if (panel != null) {

            // Look up the schema details.
            Map<SqlTable, TableDetails> details = schemaSource.getDetails();

            // Redraw is suspended while data and layout change, and restored in finally even if
            // setData throws.
            detailArea.setRedraw(false);
            try {
                panel.setData(table, details.get(table));
                panel.setOptions(options);

                // Select the panel.
                if (detailLayout.topControl != panel) {
                    detailLayout.topControl = panel;
                    detailArea.layout(true, true);
                }
            } finally {
                detailArea.setRedraw(true);
            }
        }
    }

    /**
     * Add a details panel.
     *
     * @param table the table
     */
    private void createDetail(SqlTable table) {
        UnitDetailPanel panel = new UnitDetailPanel(detailHolder);
        detailsByTable.put(table, panel);
    }
}
