package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlFormat;
import dbtool.utils.export.StringDataSource;
import t3.utils.pylo.documents.JsonDocumentSource;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.transfer.jobs.task.ImportTask;

/** MongoDB to SQL into a directory: the script a collection becomes, for MariaDB/MySQL. */
class FileDocumentWriterTest {

    @Test
    void writesTheTablesThenOneBlockOfInsertsPerDocument(@TempDir Path dir) throws Exception {
        String json = "{\"_id\": \"u1\", \"name\": \"Ann\", \"emails\": [\"a@x.org\"]}\n{\"_id\": \"u2\", \"name\": null, \"emails\": []}\n";
        CollectionMapping mapping = CollectionMapping.fromSample("users", Document.parse(json.substring(0, json.indexOf('\n'))),
                new SqlExportConfig(SqlFormat.MYSQL));
        mapping.setDropOption(DropOption.DROP);
        Path script = dir.resolve("users.sql");
        FileDocumentWriter writer = new FileDocumentWriter(script.toString(), mapping, new File(dir.toFile(), "users.sql.log"), true, Map.of());
        new ImportTask(new JsonDocumentSource(new StringDataSource(json)), writer).run();

        assertEquals(List.of(
                "DROP TABLE IF EXISTS `users_emails`;",
                "DROP TABLE IF EXISTS `users`;",
                "CREATE TABLE `users` (`_id` VARCHAR(255) NOT NULL, `name` LONGTEXT, PRIMARY KEY (`_id`));",
                "CREATE TABLE `users_emails` (`id` BIGINT NOT NULL, `users_id` VARCHAR(255) NOT NULL, `value` LONGTEXT, PRIMARY KEY (`id`));",
                "ALTER TABLE `users_emails` ADD CONSTRAINT `fk_users_emails_users` FOREIGN KEY (`users_id`) REFERENCES `users` (`_id`);",
                "",
                "-- { _id: u1 };",
                "INSERT INTO `users` (`_id`, `name`) VALUES ('u1', 'Ann');",
                "INSERT INTO `users_emails` (`id`, `users_id`, `value`) VALUES (1, 'u1', 'a@x.org');",
                "",
                "-- { _id: u2 };",
                "INSERT INTO `users` (`_id`, `name`) VALUES ('u2', NULL);"),
                Files.readAllLines(script, StandardCharsets.UTF_8));
        assertEquals(2, writer.getStats().getRowCount());
    }
}
