package t3.utils.sqlexport.mongomappings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.uuid.DocumentConverter;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlChangeBuilder;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.StatementBatch;

/** The mapping of a collection to tables: what a document becomes, and a saved mapping read back. */
class CollectionMappingTest {

    private static List<String> sql(List<StatementBatch> batches) {
        List<String> out = new ArrayList<>();
        for (StatementBatch batch : batches) {
            out.add(batch.getStatement().toSqlString());
        }
        return out;
    }

    @Test
    void aSavedMappingWritesTheSameTablesAndRowsAsTheOriginal() {
        Document sample = Document.parse("{_id: 'a1', tags: ['x', 'y'], size: {w: 2}}");
        CollectionMapping original = CollectionMapping.fromSample("things", sample, new SqlExportConfig(SqlFormat.MYSQL));
        original.setDropOption(DropOption.DROP);
        CollectionMapping loaded = CollectionMapping.fromMap(original.toMap());

        assertEquals(DropOption.DROP, loaded.getDropOption());
        List<String> tables = sql(new SqlChangeBuilder(original.getSqlSchema()).createTableStatements());
        assertEquals(List.of(
                "CREATE TABLE `things` (`_id` VARCHAR(255) NOT NULL, `size_w` INTEGER, PRIMARY KEY (`_id`))",
                "CREATE TABLE `things_tags` (`id` BIGINT NOT NULL, `things_id` VARCHAR(255) NOT NULL, `value` LONGTEXT, PRIMARY KEY (`id`))"),
                tables);
        SqlChangeBuilder loadedBuilder = new SqlChangeBuilder(loaded.getSqlSchema());
        assertEquals(tables, sql(loadedBuilder.createTableStatements()));
        assertEquals(List.of("ALTER TABLE `things_tags` ADD CONSTRAINT `fk_things_tags_things` FOREIGN KEY (`things_id`) REFERENCES `things` (`_id`)"),
                sql(loadedBuilder.alterTableStatements()));

        SqlRecordSession session = new SqlRecordSession("test", null, null);
        loaded.start(session);
        assertEquals(List.of(
                "INSERT INTO `things` (`_id`, `size_w`) VALUES ('a1', 2)",
                "INSERT INTO `things_tags` (`id`, `things_id`, `value`) VALUES (1, 'a1', 'x')",
                "INSERT INTO `things_tags` (`id`, `things_id`, `value`) VALUES (2, 'a1', 'y')"),
                sql(loadedBuilder.insertStatements(
                        loaded.mapRecord(session, DocumentConverter.toRootField(sample)))));
    }
}
