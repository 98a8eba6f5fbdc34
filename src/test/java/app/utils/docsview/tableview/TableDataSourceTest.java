package app.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.docsview.DocsTableViewState;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentSet;
import app.utils.document.FieldType;
import t3.utils.gui.BreadcrumbItem;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * The table view's model as the documents view uses it: the columns built from the documents
 * ("_id" first, embedded fields on request), sorting by a column, stepping into an embedded
 * document, and a reload that keeps the view stepped into.
 */
class TableDataSourceTest {

    private static DocumentSet documents(String... json) throws Exception {
        DocumentSet set = DocumentSet.ofName("items");
        for (String text : json) {
            set.add(new JsonParser2().parseFields(text, true));
        }
        return set;
    }

    private static List<String> names(TableDataSource source) {
        return source.getColumns().stream().map(DocField::getName).collect(Collectors.toList());
    }

    private static List<Object> values(TableDataSource source, String column) {
        DocField field = source.findColumn(column).get();
        List<Object> values = new java.util.ArrayList<>();
        for (Object row : source.getNodes()) {
            values.add(field.getField((TableRow) row).map(DocumentField2::getValue).orElse(null));
        }
        return values;
    }

    private static TableDataSource root(DocumentSet set, DocsTableViewState state) {
        return TableDataSource.fromDocument(set).withState(state);
    }

    @Test
    void columnsFollowTheDocumentsWithTheKeyFirstAndEmbeddedFieldsOnRequest() throws Exception {
        DocsTableViewState state = new DocsTableViewState();
        TableDataSource source = root(documents("{name: 'b', _id: 1, address: {city: 'x'}}",
                "{_id: 2, name: 'a', extra: true}"), state);

        assertEquals(List.of("_id", "name", "address", "extra"), names(source));
        assertEquals(List.of("b", "a"), values(source, "name"));
        assertEquals(java.util.Arrays.asList(null, true), values(source, "extra"));
        assertTrue(source.findColumn("_id").get().isRecordLevel());

        DocField address = source.findColumn("address").get();
        state.setExpandEmbeddedFields(source, address, true);
        TableDataSource expanded = source.withCurrentNode();
        assertEquals(List.of("_id", "name", "address", "city", "extra"), names(expanded));
        assertEquals(java.util.Arrays.asList("x", null), values(expanded, "city"));

        state.setExpandEmbeddedFields(source, address, false);
        assertFalse(names(source.withCurrentNode()).contains("city"));
    }

    @Test
    void sortingByAColumnOrdersTheRowsAndNaturalRestoresThem() throws Exception {
        TableDataSource source = root(documents("{_id: 1, n: 5}", "{_id: 2, n: 1}", "{_id: 3}", "{_id: 4, n: 3}"),
                new DocsTableViewState());

        assertEquals(java.util.Arrays.asList(1, 3, 5, null), values(source.sortByName("n", SortOrder.Ascending), "n"));
        // Rows without a value stay last in both directions.
        assertEquals(java.util.Arrays.asList(5, 3, 1, null), values(source.sortByName("n", SortOrder.Descending), "n"));
        assertEquals(java.util.Arrays.asList(5, 1, null, 3), values(source.sortByName("n", SortOrder.Natural), "n"));
    }

    @Test
    void steppingIntoAnEmbeddedDocumentSurvivesAReload() throws Exception {
        DocsTableViewState state = new DocsTableViewState();
        DocumentSet set = documents("{_id: 1, address: {city: 'x', zip: 10}}", "{_id: 2, address: {city: 'y'}}");
        TableDataSource source = root(set, state);
        DocumentField first = (DocumentField) set.getRecords().get(0);

        TableDataSource inner = source.selectColumn(first.getField("address"));
        assertTrue(inner.hasParent());
        // The key column tells which document the embedded one belongs to.
        assertEquals(List.of("_id", "city", "zip"), names(inner));
        assertEquals(List.of(1), values(inner, "_id"));
        assertEquals(List.of("x"), values(inner, "city"));
        List<String> crumbs = ((List<BreadcrumbItem>) inner.getPathNodes()).stream().map(BreadcrumbItem::getText)
                .collect(Collectors.toList());
        assertEquals(List.of("items", "{selected doc} address"), crumbs);

        // The documents are read again: the view is rebuilt on the document with the same _id.
        DocumentSet reread = documents("{_id: 2, address: {city: 'q'}}", "{_id: 1, address: {city: 'z', zip: 11}}");
        TableDataSource reloaded = TableDataSource.fromDocumentWithParent(reread, inner);
        assertEquals(List.of(1), values(reloaded, "_id"));
        assertEquals(List.of("z"), values(reloaded, "city"));
        assertEquals(List.of(11), values(reloaded, "zip"));
    }

    @Test
    void columnStateIsWrittenAndReadBack() throws Exception {
        DocsTableViewState state = new DocsTableViewState();
        TableDataSource source = root(documents("{_id: 1, a: {b: 1}, c: 2}"), state);
        DocField a = source.findColumn("a").get();
        DocField c = source.findColumn("c").get();
        state.setViewType(app.utils.docsview.SortMode.Alphabetical);
        state.setColumnWidth(a, 321);
        state.hideColumn(c);
        state.setExpandEmbeddedFields(source, a, true);

        DocsTableViewState copy = DocsTableViewState.fromXml(state.toXml());

        assertEquals(app.utils.docsview.SortMode.Alphabetical, copy.getViewType());
        assertEquals(321, copy.getColumnWidth(a));
        assertTrue(copy.isColumnHidden(c));
        assertFalse(copy.isColumnHidden(a));
        assertTrue(copy.getExpandEmbeddedFields2(source, a));
    }

    @Test
    void anArrayDocumentCopiedIsStillAnArrayDocument() throws Exception {
        ArrayField tags = (ArrayField) new JsonParser2().parseFields("{_id: 1, tags: ['a', 'b']}", true).getField("tags");

        DocumentField2 copy = new ArrayDocument(tags).copy();

        assertEquals(FieldType.ARRAY_DOCUMENT, copy.getType());
        assertTrue(copy instanceof ArrayDocument);
        assertEquals(2, ((ArrayDocument) copy).getElement().getElements().size());
    }
}
