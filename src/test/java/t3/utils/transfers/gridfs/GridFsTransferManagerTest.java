package t3.utils.transfers.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;

import app.utils.connman.Connection3;
import t3.utils.gridfs.GridFsTransferConfig;
import t3.utils.upload.ConflictAction;
import testsupport.TestMongoServer;

/**
 * Uploading a local folder into a GridFS bucket: the files land under their names with their
 * content, a resumed upload sends only what is not stored yet, and a name already in the bucket
 * gets a numbered copy.
 */
class GridFsTransferManagerTest {

    @TempDir
    Path folder;

    @Test
    void uploadsAFolderResumesAndCopiesOnNameConflict() throws Exception {
        Files.writeString(folder.resolve("a.txt"), "alpha");
        Files.writeString(folder.resolve("b.txt"), "beta");
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            GridFSBucket bucket = GridFSBuckets.create(c.getDatabase("files"), "docs");
            GridFsTransferManager manager = new GridFsTransferManager();
            GridFsTransferConfig config = new GridFsTransferConfig(null, ConflictAction.CREATE_COPY);

            assertFalse(manager.startUpload(connection, "files", "docs", config,
                    folder.resolve("missing").toString(), 2, 4, null, 0));

            manager.startUpload(connection, "files", "docs", config, folder.toString(), 2, 4, null, 0);
            assertEquals(List.of("a.txt", "b.txt"), awaitNames(bucket, 2));
            assertEquals("beta", content(bucket, "b.txt"));

            // Only the new file is sent again: the stored ones are left out before the run starts.
            Files.writeString(folder.resolve("c.txt"), "gamma");
            manager.resumeUpload(connection, "files", "docs", config, folder.toString(), 1, 1, null, 0);
            assertEquals(List.of("a.txt", "b.txt", "c.txt"), awaitNames(bucket, 3));

            manager.uploadList(connection, "files", "docs", config, List.of(folder.resolve("a.txt").toFile()));
            assertEquals(List.of("a (1).txt", "a.txt", "b.txt", "c.txt"), awaitNames(bucket, 4));
            assertEquals("alpha", content(bucket, "a (1).txt"));
        }
    }

    private static List<String> awaitNames(GridFSBucket bucket, int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            names.clear();
            for (GridFSFile f : bucket.find()) {
                names.add(f.getFilename());
            }
            if (names.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return new ArrayList<>(new TreeSet<>(names));
    }

    private static String content(GridFSBucket bucket, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bucket.downloadToStream(name, out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
