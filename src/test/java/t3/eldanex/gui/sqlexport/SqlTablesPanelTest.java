package t3.eldanex.gui.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.utils.uuid.DocumentConverter;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.mapping.MappingPreview;
import t3.utils.sqlexport.mongomappings.CollectionMapping;

/** The migration preview: the tables a mapping makes and the rows preview documents give them. */
class SqlTablesPanelTest {

    private static void collectTables(org.eclipse.swt.widgets.Composite parent, List<Table> out) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof Table) {
                out.add((Table) child);
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                collectTables((org.eclipse.swt.widgets.Composite) child, out);
            }
        }
    }

    @Test
    void showsEachTableWithThePreviewedRowsAndMarksColumnsThatGotNoValue() {
        Document first = Document.parse("{_id: 1, name: 'Ann', tags: ['a', 'b']}");
        Document second = Document.parse("{_id: 2, name: 'Bob', tags: []}");
        CollectionMapping mapping = CollectionMapping.fromSample("people", first, new SqlExportConfig(SqlFormat.POSTGRE));
        mapping.getSqlSchema().getTables().get(0).addColumn(
                new t3.utils.sqlexport.model.ColumnRef("age", mapping.getSqlSchema().getTables().get(0), t3.veltavio.tosql.SqlType.INT32, "age"));
        MappingPreview preview = new MappingPreview(mapping, List.of(DocumentConverter.toRootField(first), DocumentConverter.toRootField(second)));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            SqlTablesPanel panel = new SqlTablesPanel(shell, 0);
            panel.setTableSource(preview);
            panel.setSchemaSource(preview);
            panel.refresh();
            panel.selectTable(preview.getTables().get(0), null);

            List<Table> tables = new java.util.ArrayList<>();
            collectTables(panel, tables);
            // the list of tables, then one preview per table (the people preview on top)
            assertEquals(2, tables.get(0).getItemCount());
            assertEquals("people", tables.get(0).getItem(0).getText(0));
            assertEquals("Ann", tables.get(1).getItem(0).getText(1));
            assertEquals("(null)", tables.get(1).getItem(0).getText(2));
            assertTrue(mapping.getSqlSchema().getTables().get(0).getColumns().get(2).isNullValue());
            // a preview is filled when its table is shown
            assertEquals(List.of(2, 0), List.of(tables.get(1).getItemCount(), tables.get(2).getItemCount()));
            panel.selectTable(preview.getTables().get(1), null);
            assertEquals(List.of("1", "1", "a"), List.of(tables.get(2).getItem(0).getText(0), tables.get(2).getItem(0).getText(1),
                    tables.get(2).getItem(0).getText(2)));
        } finally {
            shell.dispose();
        }
    }
}
