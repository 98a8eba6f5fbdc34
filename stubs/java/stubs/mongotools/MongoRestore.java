package stubs.mongotools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.Document;

import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

/**
 * Stand-in for MongoDB's mongorestore (MongoDB Database Tools), which can't be had here. It takes
 * the arguments the program passes (db.tools.RestoreCommand: the connection options, --nsInclude,
 * --nsExclude, --nsFrom/--nsTo, --drop, --gzip, --archive, --db/--collection, --noIndexRestore and
 * the dump folder or .bson file as last argument) and restores through the MongoDB driver what the
 * mongodump stand-in (or the real one, for folders and uncompressed or gzip archives) wrote:
 * collection options, documents and indexes. A document the server refuses (a duplicate _id) is
 * counted as failed and the restore goes on, as the real tool does. It prints the log lines the
 * program's parser reads (db.tools.RestoreLogPatterns): "restoring db.coll from path", "finished
 * restoring db.coll (n documents, f failures)", "n document(s) restored successfully. f
 * document(s) failed to restore.", "Failed: ..." on errors. Started through the launcher script
 * stubs/bin/mongorestore.
 */
public final class MongoRestore {

    /** One collection to restore: its namespace in the dump, its metadata and where its documents are. */
    private static final class Item {
        String db;
        String coll;
        Document metadata;
        String source;
        List<Document> docs;
        Path bsonFile;
    }

    private long restored;
    private long failed;
    private final ToolArgs args;

    private MongoRestore(ToolArgs args) {
        this.args = args;
    }

    public static void main(String[] argv) {
        ToolArgs args = new ToolArgs(argv);
        if (args.has("--help")) {
            List<String> options = new ArrayList<>(List.of(ToolArgs.CONNECTION_OPTIONS));
            options.addAll(List.of(
                    "--dir=<directory-name>      input directory",
                    "--nsInclude=<namespace-pattern>  include matching namespaces",
                    "--nsExclude=<namespace-pattern>  exclude matching namespaces",
                    "--nsFrom=<namespace-pattern>  rename matching namespaces, must have matching nsTo",
                    "--nsTo=<namespace-pattern>  rename matched namespaces, must have matching nsFrom",
                    "--drop                      drop each collection before import",
                    "--noIndexRestore            don't restore indexes",
                    "--noOptionsRestore          don't restore collection options",
                    "--stopOnError               halt after encountering any error during insertion",
                    "--writeConcern=<write-concern>  write concern options",
                    "--numParallelCollections=<n>  number of collections to restore in parallel",
                    "--bypassDocumentValidation  bypass document validation"));
            ToolArgs.printHelp("mongorestore", options.toArray(new String[0]));
            return;
        }
        if (args.has("--version")) {
            System.out.println("mongorestore version: " + ToolArgs.VERSION);
            return;
        }
        try {
            new MongoRestore(args).run();
        } catch (Exception e) {
            ToolArgs.log("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private void run() throws IOException {
        boolean gzip = args.has("--gzip");
        List<Item> items;
        if (args.has("--archive")) {
            if (args.get("--archive") == null) {
                throw new IllegalArgumentException("--archive needs a file path (reading stdin is not supported)");
            }
            ToolArgs.log("preparing collections to restore from");
            items = readArchive(Path.of(args.get("--archive")), gzip);
        } else {
            String dir = args.get("--dir");
            if (dir == null) {
                dir = args.positional.isEmpty() ? "dump" : args.positional.get(args.positional.size() - 1);
            }
            Path source = Path.of(dir);
            if (!Files.exists(source)) {
                throw new IOException("stat " + source + ": no such file or directory");
            }
            ToolArgs.log("preparing collections to restore from");
            items = readFolder(source, gzip);
        }
        try (MongoClient client = MongoClients.create(args.connectionString())) {
            for (Item item : items) {
                String[] target = target(item.db + "." + item.coll);
                if (target != null) {
                    restore(client, item, target[0], target[1]);
                }
            }
        }
        ToolArgs.log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
    }

    /** Where a dump namespace goes: the --nsFrom/--nsTo renaming applied, null when filtered out. */
    private String[] target(String ns) {
        List<String> include = args.all("--nsInclude");
        if (!include.isEmpty() && include.stream().noneMatch(p -> ToolArgs.nsMatches(p, ns))) {
            return null;
        }
        if (args.all("--nsExclude").stream().anyMatch(p -> ToolArgs.nsMatches(p, ns))) {
            return null;
        }
        String renamed = ns;
        List<String> from = args.all("--nsFrom");
        List<String> to = args.all("--nsTo");
        for (int i = 0; i < from.size() && i < to.size(); i++) {
            if (ToolArgs.nsMatches(from.get(i), ns)) {
                renamed = rename(from.get(i), to.get(i), ns);
                break;
            }
        }
        int dot = renamed.indexOf('.');
        return new String[] {renamed.substring(0, dot), renamed.substring(dot + 1)};
    }

    /** nsFrom "a.*" / nsTo "b.*": each * in the target takes what the same * matched in the source. */
    private static String rename(String from, String to, String ns) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile(java.util.regex.Pattern.quote(from).replace("*", "\\E(.*)\\Q")).matcher(ns);
        if (!m.matches()) {
            return ns;
        }
        StringBuilder result = new StringBuilder();
        int group = 1;
        for (char c : to.toCharArray()) {
            if (c == '*' && group <= m.groupCount()) {
                result.append(m.group(group++));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private List<Item> readFolder(Path source, boolean gzip) throws IOException {
        List<Item> items = new ArrayList<>();
        String suffix = ".bson" + (gzip ? ".gz" : "");
        if (Files.isRegularFile(source)) {
            Item item = new Item();
            String name = source.getFileName().toString();
            item.coll = args.get("--collection") != null ? args.get("--collection")
                    : name.substring(0, name.length() - (name.endsWith(suffix) ? suffix.length() : 0));
            item.db = args.get("--db") != null ? args.get("--db")
                    : source.toAbsolutePath().getParent().getFileName().toString();
            item.bsonFile = source;
            items.add(item);
        } else if (args.get("--db") != null || hasBsonFiles(source, suffix)) {
            String db = args.get("--db") != null ? args.get("--db") : source.toAbsolutePath().getFileName().toString();
            addDatabase(items, source, db, suffix);
        } else {
            ToolArgs.log("building a list of dbs and collections to restore from " + source + " dir");
            try (Stream<Path> dbs = Files.list(source)) {
                for (Path dbDir : dbs.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                    addDatabase(items, dbDir, dbDir.getFileName().toString(), suffix);
                }
            }
        }
        for (Item item : items) {
            Path meta = item.bsonFile.resolveSibling(item.bsonFile.getFileName().toString()
                    .replace(suffix, ".metadata.json" + (gzip ? ".gz" : "")));
            if (Files.exists(meta)) {
                ToolArgs.log("reading metadata for " + item.db + "." + item.coll + " from " + meta);
                try (InputStream in = open(meta, gzip)) {
                    item.metadata = Document.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            item.source = item.bsonFile.toString();
        }
        return items;
    }

    private static boolean hasBsonFiles(Path dir, String suffix) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.anyMatch(f -> f.getFileName().toString().endsWith(suffix));
        }
    }

    private static void addDatabase(List<Item> items, Path dbDir, String db, String suffix) throws IOException {
        try (Stream<Path> files = Files.list(dbDir)) {
            for (Path f : files.filter(f -> f.getFileName().toString().endsWith(suffix)).sorted()
                    .collect(Collectors.toList())) {
                Item item = new Item();
                String name = f.getFileName().toString();
                item.db = db;
                item.coll = name.substring(0, name.length() - suffix.length());
                item.bsonFile = f;
                items.add(item);
            }
        }
    }

    private static List<Item> readArchive(Path file, boolean gzip) throws IOException {
        List<Item> items = new ArrayList<>();
        try (InputStream in = open(file, gzip)) {
            if (BsonFiles.readInt(in) != BsonFiles.ARCHIVE_MAGIC) {
                throw new IOException("stream or file does not appear to be a mongodump archive");
            }
            BsonFiles.readDocument(in); // prelude
            Map<String, Item> byNs = new java.util.LinkedHashMap<>();
            for (Document meta = BsonFiles.readDocument(in); meta != null; meta = BsonFiles.readDocument(in)) {
                Item item = new Item();
                item.db = meta.getString("db");
                item.coll = meta.getString("collection");
                String json = meta.getString("metadata");
                item.metadata = json == null || json.isEmpty() ? null : Document.parse(json);
                item.source = "archive '" + file + "'";
                item.docs = new ArrayList<>();
                byNs.put(item.db + "." + item.coll, item);
                items.add(item);
            }
            for (Document header = BsonFiles.readDocument(in); header != null; header = BsonFiles.readDocument(in)) {
                Item item = byNs.get(header.getString("db") + "." + header.getString("collection"));
                List<Document> docs = BsonFiles.readAll(in);
                if (item != null && !Boolean.TRUE.equals(header.getBoolean("EOF"))) {
                    item.docs.addAll(docs);
                }
            }
        }
        return items;
    }

    private void restore(MongoClient client, Item item, String dbName, String collName) throws IOException {
        MongoDatabase db = client.getDatabase(dbName);
        MongoCollection<Document> coll = db.getCollection(collName);
        if (args.has("--drop")) {
            ToolArgs.log("dropping collection " + dbName + "." + collName + " before restoring");
            coll.drop();
        }
        Document options = item.metadata == null ? null : item.metadata.get("options", Document.class);
        if (options != null && !options.isEmpty() && !args.has("--noOptionsRestore")) {
            boolean exists = db.listCollectionNames().into(new ArrayList<>()).contains(collName);
            if (!exists) {
                Document create = new Document("create", collName);
                options.forEach(create::append);
                db.runCommand(create);
            }
        }
        ToolArgs.log("restoring " + dbName + "." + collName + " from " + item.source);
        long done = 0;
        long bad = 0;
        if (item.docs != null) {
            for (Document doc : item.docs) {
                if (insert(coll, doc)) done++; else bad++;
            }
        } else {
            try (InputStream in = open(item.bsonFile, item.bsonFile.toString().endsWith(".gz"))) {
                for (Document doc = BsonFiles.readDocument(in); doc != null; doc = BsonFiles.readDocument(in)) {
                    if (insert(coll, doc)) done++; else bad++;
                }
            }
        }
        restored += done;
        failed += bad;
        ToolArgs.log("finished restoring " + dbName + "." + collName + " (" + ToolArgs.plural(done, "document")
                + ", " + ToolArgs.plural(bad, "failure") + ")");
        restoreIndexes(coll, item, dbName, collName);
    }

    private boolean insert(MongoCollection<Document> coll, Document doc) {
        try {
            coll.insertOne(doc);
            return true;
        } catch (MongoException e) {
            if (args.has("--stopOnError")) {
                throw e;
            }
            ToolArgs.log("continuing through error: " + e.getMessage());
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void restoreIndexes(MongoCollection<Document> coll, Item item, String dbName, String collName) {
        List<Document> indexes = item.metadata == null ? List.of()
                : ((List<Document>) item.metadata.get("indexes", List.class)).stream()
                        .filter(i -> !"_id_".equals(i.getString("name"))).collect(Collectors.toList());
        if (indexes.isEmpty() || args.has("--noIndexRestore")) {
            ToolArgs.log("no indexes to restore for collection " + dbName + "." + collName);
            return;
        }
        ToolArgs.log("restoring indexes for collection " + dbName + "." + collName + " from metadata");
        for (Document index : indexes) {
            IndexOptions options = new IndexOptions().name(index.getString("name"))
                    .unique(index.getBoolean("unique", false)).sparse(index.getBoolean("sparse", false));
            coll.createIndex(index.get("key", Document.class), options);
        }
    }

    private static InputStream open(Path file, boolean gzip) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(file));
        return gzip ? new GZIPInputStream(in) : in;
    }
}
