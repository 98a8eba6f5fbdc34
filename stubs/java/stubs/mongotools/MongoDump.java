package stubs.mongotools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonInt64;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * Stand-in for MongoDB's mongodump (MongoDB Database Tools), which can't be had here. It takes the
 * arguments the program passes (db.tools.MongoDump with the connection options, --db,
 * --collection, --query/--queryFile, --out or --archive, --gzip, --excludeCollection) and dumps
 * through the MongoDB driver: a folder dump writes &lt;out&gt;/&lt;db&gt;/&lt;coll&gt;.bson and
 * &lt;coll&gt;.metadata.json (".gz" added with --gzip), an archive writes mongodump's archive
 * layout. It prints the log lines the program's parser reads (db.tools.DumpLogPatterns):
 * "writing db.coll to path" and "done dumping db.coll (n documents)", "Failed: ..." on errors.
 * "--help" lists the options, "--version" prints "mongodump version: 100.9.4".
 * Started through the launcher script stubs/bin/mongodump.
 */
public final class MongoDump {

    private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private MongoDump() {
    }

    public static void main(String[] argv) {
        ToolArgs args = new ToolArgs(argv);
        if (args.has("--help")) {
            List<String> options = new ArrayList<>(List.of(ToolArgs.CONNECTION_OPTIONS));
            options.addAll(List.of(
                    "--query=<json>              query filter, as Extended JSON",
                    "--queryFile=<filename>      path to a file containing a query filter (Extended JSON)",
                    "--out=<directory-path>      output directory, or '-' for stdout (default: 'dump')",
                    "--excludeCollection=<collection-name>  collection to exclude from the dump",
                    "--dumpDbUsersAndRoles       dump user and role definitions for the specified database",
                    "--forceTableScan            force a table scan"));
            ToolArgs.printHelp("mongodump", options.toArray(new String[0]));
            return;
        }
        if (args.has("--version")) {
            System.out.println("mongodump version: " + ToolArgs.VERSION);
            return;
        }
        try {
            run(args);
        } catch (Exception e) {
            ToolArgs.log("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void run(ToolArgs args) throws IOException {
        Document query = new Document();
        if (args.get("--queryFile") != null) {
            query = Document.parse(Files.readString(Path.of(args.get("--queryFile")), StandardCharsets.UTF_8));
        } else if (args.get("--query") != null) {
            query = Document.parse(args.get("--query"));
        }
        String dbName = args.get("--db");
        String collName = args.get("--collection");
        if (collName != null && dbName == null) {
            throw new IllegalArgumentException("cannot dump a collection without a specified database");
        }
        boolean gzip = args.has("--gzip");
        String archive = args.get("--archive");
        if (args.has("--archive") && archive == null) {
            throw new IllegalArgumentException("--archive needs a file path (writing to stdout is not supported)");
        }
        Path out = Path.of(args.get("--out") == null ? "dump" : args.get("--out"));
        List<String> excluded = args.all("--excludeCollection");

        try (MongoClient client = MongoClients.create(args.connectionString())) {
            List<String[]> namespaces = new ArrayList<>();
            List<String> databases = new ArrayList<>();
            if (dbName != null) {
                databases.add(dbName);
            } else {
                for (String name : client.listDatabaseNames()) {
                    if (!name.equals("local") && !name.equals("config")) {
                        databases.add(name);
                    }
                }
            }
            for (String db : databases) {
                if (collName != null) {
                    namespaces.add(new String[] {db, collName});
                    continue;
                }
                for (String name : client.getDatabase(db).listCollectionNames()) {
                    if (!name.startsWith("system.") && !excluded.contains(name)) {
                        namespaces.add(new String[] {db, name});
                    }
                }
            }
            if (archive != null) {
                writeArchive(client, namespaces, query, Path.of(archive), gzip);
            } else {
                for (String[] ns : namespaces) {
                    writeFolder(client.getDatabase(ns[0]), ns[0], ns[1], query, out, gzip);
                }
            }
        }
    }

    private static Document metadata(MongoDatabase db, String coll) {
        Document info = db.listCollections().filter(new Document("name", coll)).first();
        Document options = info == null ? new Document() : info.get("options", new Document());
        List<Document> indexes = new ArrayList<>();
        db.getCollection(coll).listIndexes().into(indexes);
        return new Document("options", options).append("indexes", indexes).append("collectionName", coll)
                .append("type", info == null ? "collection" : info.getString("type"));
    }

    private static void writeFolder(MongoDatabase db, String dbName, String coll, Document query, Path out,
            boolean gzip) throws IOException {
        Path dir = out.resolve(dbName);
        Files.createDirectories(dir);
        String gz = gzip ? ".gz" : "";
        Path metadataFile = dir.resolve(coll + ".metadata.json" + gz);
        try (OutputStream os = open(metadataFile, gzip)) {
            os.write(metadata(db, coll).toJson(RELAXED).getBytes(StandardCharsets.UTF_8));
        }
        Path bsonFile = dir.resolve(coll + ".bson" + gz);
        ToolArgs.log("writing " + dbName + "." + coll + " to " + bsonFile);
        long count = 0;
        try (OutputStream os = open(bsonFile, gzip)) {
            for (Document doc : db.getCollection(coll).find(query)) {
                BsonFiles.writeDocument(os, doc);
                count++;
            }
        }
        ToolArgs.log("done dumping " + dbName + "." + coll + " (" + ToolArgs.plural(count, "document") + ")");
    }

    private static void writeArchive(MongoClient client, List<String[]> namespaces, Document query, Path file,
            boolean gzip) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try (OutputStream os = open(file, gzip)) {
            BsonFiles.writeInt(os, BsonFiles.ARCHIVE_MAGIC);
            BsonFiles.writeDocument(os, new Document("concurrent_collections", 1).append("version", "0.1")
                    .append("server_version", "").append("tool_version", ToolArgs.VERSION));
            for (String[] ns : namespaces) {
                Document meta = metadata(client.getDatabase(ns[0]), ns[1]);
                BsonFiles.writeDocument(os, new Document("db", ns[0]).append("collection", ns[1])
                        .append("metadata", meta.toJson(RELAXED)).append("size", 0).append("type", meta.getString("type")));
            }
            BsonFiles.writeInt(os, BsonFiles.TERMINATOR);
            for (String[] ns : namespaces) {
                ToolArgs.log("writing " + ns[0] + "." + ns[1] + " to archive '" + file + "'");
                BsonFiles.writeDocument(os, new Document("db", ns[0]).append("collection", ns[1])
                        .append("EOF", false).append("CRC", new BsonInt64(0)));
                long count = 0;
                for (Document doc : client.getDatabase(ns[0]).getCollection(ns[1]).find(query)) {
                    BsonFiles.writeDocument(os, doc);
                    count++;
                }
                BsonFiles.writeInt(os, BsonFiles.TERMINATOR);
                BsonFiles.writeDocument(os, new Document("db", ns[0]).append("collection", ns[1])
                        .append("EOF", true).append("CRC", new BsonInt64(0)));
                BsonFiles.writeInt(os, BsonFiles.TERMINATOR);
                ToolArgs.log("done dumping " + ns[0] + "." + ns[1] + " (" + ToolArgs.plural(count, "document") + ")");
            }
        }
    }

    private static OutputStream open(Path file, boolean gzip) throws IOException {
        OutputStream os = new BufferedOutputStream(Files.newOutputStream(file));
        return gzip ? new GZIPOutputStream(os) : os;
    }
}
