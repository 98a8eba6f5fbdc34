package stubs.mongo;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server's commands beyond mongo-java-server's in-memory backend: this
 * backend takes first the commands the client's jobs send that the stock one lacks and does their
 * work on the data it holds: explain, profile (entries in system.profile), collMod (validator,
 * view definition, hidden index), views, users and roles, currentOp/killOp, hostInfo, writes to
 * system.js and mapReduce. Everything else goes to the stock handling. Used by
 * MongoServerLauncher and the tests' TestMongoServer.
 */
public class ServerBackend extends MemoryBackend {

    private static final Set<String> PROFILED = Set.of("find", "aggregate", "count", "distinct", "insert", "update",
            "delete", "findAndModify", "mapReduce", "getMore");
    private static final List<String> VALIDATION = List.of("validator", "validationLevel", "validationAction");
    /**
     * Operator keys ($gt...) of the commands and plans kept in system.profile start with this
     * instead of "$": the stock aggregation evaluates stored subdocuments as expressions when a
     * stage names them ("$command"), so the profiler's pipeline would fail on them. Read back, they
     * are "$" again.
     */
    private static final String STORED_DOLLAR = "\uFF04";

    /** Views by namespace: {viewOn, pipeline}. */
    private final Map<String, Document> views = new ConcurrentHashMap<>();
    /** Validator options by collection namespace, answered in listCollections' options. */
    private final Map<String, Document> options = new ConcurrentHashMap<>();
    /** Hidden indexes as "namespace/index name". */
    private final Set<String> hiddenIndexes = ConcurrentHashMap.newKeySet();
    /** Profiling settings by database: {level, slowms, filter}. */
    private final Map<String, Document> profiles = new ConcurrentHashMap<>();
    private final Map<Integer, Operation> operations = new ConcurrentHashMap<>();
    private final AtomicInteger nextOpId = new AtomicInteger();
    /** Commands served, counted by serverStatus's opcounters kinds (insert, query, update, delete, getmore, command). */
    private final Map<String, AtomicLong> opcounters = new ConcurrentHashMap<>();
    private final UsersAndRoles users = new UsersAndRoles();
    private final MapReduce mapReduce = new MapReduce(this);
    private final Explain explain = new Explain(this);

    /** A command in progress, as currentOp lists it; killOp marks it and runs its onKill. */
    static final class Operation {
        final Document info;
        final long start = System.nanoTime();
        volatile boolean killed;
        volatile Runnable onKill;

        Operation(Document info) {
            this.info = info;
        }
    }

    @Override
    public Document handleCommand(Channel channel, String db, String command, Document query) {
        if (command.equalsIgnoreCase("hello") || command.equalsIgnoreCase("isMaster")) {
            return super.handleCommand(channel, db, command, query);
        }
        int opid = nextOpId.incrementAndGet();
        String kind = Set.of("insert", "update", "delete").contains(command) ? command
                : command.equals("find") ? "query" : command.equals("getMore") ? "getmore" : "command";
        opcounters.computeIfAbsent(kind, k -> new AtomicLong()).incrementAndGet();
        Object target = query.get(command.equals("getMore") ? "collection" : command);
        String ns = db + "." + (target instanceof String ? target : "$cmd");
        Operation op = new Operation(new Document("type", "op").append("host", Utils.getHostName())
                .append("desc", "conn" + System.identityHashCode(channel)).append("active", true).append("opid", opid)
                .append("op", opName(command)).append("ns", ns).append("command", clean(query))
                .append("client", client(channel)).append("numYields", 0).append("waitingForLock", false));
        operations.put(opid, op);
        long start = System.nanoTime();
        try {
            Document reply = dispatch(channel, db, command, query, op);
            if (op.killed) {
                throw interrupted();
            }
            if ("system.profile".equals(target)) {
                if (reply.get("cursor") instanceof Document) {
                    ((Document) reply.get("cursor")).replaceAll((k, v) -> k.endsWith("Batch") ? recode(v, STORED_DOLLAR, "$") : v);
                }
            } else if (PROFILED.contains(command)) {
                record(channel, db, ns, command, query, reply, (System.nanoTime() - start) / 1_000_000);
            }
            return reply;
        } finally {
            operations.remove(opid);
        }
    }

    private Document dispatch(Channel channel, String db, String command, Document query, Operation op) {
        Object target = query.get(command);
        String ns = db + "." + target;
        switch (command) {
            case "explain":
                return explain.explain(channel, db, query);
            case "profile":
                return profile(db, query);
            case "collMod":
                return collMod(channel, db, query);
            case "create":
                return create(channel, db, query);
            case "drop":
                if (views.remove(ns) != null) {
                    return ok(new Document("ns", ns));
                }
                options.remove(ns);
                hiddenIndexes.removeIf(k -> k.startsWith(ns + "/"));
                break;
            case "dropIndexes":
                hiddenIndexes.removeIf(k -> k.equals(ns + "/" + query.get("index"))
                        || "*".equals(query.get("index")) && k.startsWith(ns + "/"));
                break;
            case "listCollections":
                return listCollections(channel, db, query);
            case "listIndexes":
                return listIndexes(channel, db, query);
            case "aggregate":
                List<?> stages = (List<?>) query.get("pipeline");
                if (!stages.isEmpty() && ((Document) stages.get(0)).containsKey("$currentOp")) {
                    return currentOpStage(stages);
                }
                // fall through: an aggregate on a view
            case "find":
            case "count":
                if (views.containsKey(ns)) {
                    return readView(channel, db, command, query);
                }
                break;
            case "insert":
            case "update":
            case "delete":
            case "createIndexes":
                if (views.containsKey(ns)) {
                    throw new MongoServerError(166, "CommandNotSupportedOnView", "Namespace " + ns + " is a view, not a collection");
                }
                if ("system.js".equals(target) && !command.equals("createIndexes")) {
                    return writeSystemJs(db, command, query);
                }
                break;
            case "currentOp":
                return currentOp(query);
            case "killOp":
                Operation victim = operations.get(((Number) query.get("op")).intValue());
                if (victim != null) {
                    victim.killed = true;
                    if (victim.onKill != null) {
                        victim.onKill.run();
                    }
                }
                return ok(new Document("info", "attempting to kill op"));
            case "hostInfo":
                return hostInfo();
            case "serverStatus":
                Document counters = new Document();
                List.of("insert", "query", "update", "delete", "getmore", "command")
                        .forEach(k -> counters.append(k, opcounters.getOrDefault(k, new AtomicLong()).get()));
                return super.handleCommand(channel, db, command, query).append("opcounters", counters);
            case "mapReduce":
                return mapReduce.run(channel, db, query, op);
            default:
                if (UsersAndRoles.COMMANDS.contains(command)) {
                    return ok(users.handle(db, command, query));
                }
        }
        return super.handleCommand(channel, db, command, query);
    }

    @Override
    protected Document handleDropDatabase(String db) {
        views.keySet().removeIf(ns -> ns.startsWith(db + "."));
        options.keySet().removeIf(ns -> ns.startsWith(db + "."));
        hiddenIndexes.removeIf(ns -> ns.startsWith(db + "."));
        profiles.remove(db);
        return super.handleDropDatabase(db);
    }

    /** Runs a command with the stock handling, skipping this backend's own. */
    Document stock(Channel channel, String db, Document command) {
        return super.handleCommand(channel, db, command.keySet().iterator().next(), command);
    }

    /** All documents a pipeline gives on a collection or view, read to the end of its cursor. */
    @SuppressWarnings("unchecked")
    List<Document> aggregate(Channel channel, String db, String collection, List<?> pipeline) {
        Document command = resolveView(db, collection, pipeline).append("cursor", new Document());
        Document cursor = (Document) stock(channel, db, command).get("cursor");
        List<Document> all = new ArrayList<>((List<Document>) cursor.get("firstBatch"));
        while (((Number) cursor.get("id")).longValue() != 0) {
            cursor = (Document) stock(channel, db, new Document("getMore", cursor.get("id"))
                    .append("collection", command.get("aggregate"))).get("cursor");
            all.addAll((List<Document>) cursor.get("nextBatch"));
        }
        return all;
    }

    /** An aggregate on the source collection of a view (views on views followed) with its pipeline first. */
    @SuppressWarnings("unchecked")
    Document resolveView(String db, String name, List<?> tail) {
        List<Object> pipeline = new ArrayList<>(tail);
        Document view;
        while ((view = views.get(db + "." + name)) != null) {
            List<Object> head = new ArrayList<>((List<Object>) view.get("pipeline"));
            head.addAll(pipeline);
            pipeline = head;
            name = (String) view.get("viewOn");
        }
        return new Document("aggregate", name).append("pipeline", pipeline);
    }

    boolean isView(String db, String name) {
        return views.containsKey(db + "." + name);
    }

    boolean isHidden(String ns, Object index) {
        return hiddenIndexes.contains(ns + "/" + index);
    }

    MongoDatabase database(String db) {
        return resolveDatabase(db);
    }

    /** find, count and aggregate on a view: its pipeline run over the source, then the command's own steps. */
    private Document readView(Channel channel, String db, String command, Document query) {
        List<Object> stages = new ArrayList<>();
        if (command.equals("aggregate")) {
            stages.addAll((List<?>) query.get("pipeline"));
        } else {
            Object filter = query.get(command.equals("find") ? "filter" : "query");
            if (filter != null) {
                stages.add(new Document("$match", filter));
            }
            if (query.get("sort") != null) {
                stages.add(new Document("$sort", query.get("sort")));
            }
            if (query.get("skip") instanceof Number && ((Number) query.get("skip")).intValue() > 0) {
                stages.add(new Document("$skip", query.get("skip")));
            }
            if (query.get("limit") instanceof Number && ((Number) query.get("limit")).intValue() != 0) {
                stages.add(new Document("$limit", Math.abs(((Number) query.get("limit")).intValue())));
            }
            if (query.get("projection") instanceof Document && !((Document) query.get("projection")).isEmpty()) {
                stages.add(new Document("$project", query.get("projection")));
            }
        }
        if (command.equals("count")) {
            stages.add(new Document("$count", "n"));
            List<Document> counted = aggregate(channel, db, (String) query.get("count"), stages);
            return ok(new Document("n", counted.isEmpty() ? 0 : counted.get(0).get("n")));
        }
        Document aggregate = resolveView(db, (String) query.get(command), stages);
        Object batchSize = query.get("batchSize");
        aggregate.append("cursor", query.get("cursor") instanceof Document ? query.get("cursor")
                : batchSize == null ? new Document() : new Document("batchSize", batchSize));
        return stock(channel, db, aggregate);
    }

    private Document create(Channel channel, String db, Document query) {
        String name = (String) query.get("create");
        String ns = db + "." + name;
        if (query.containsKey("viewOn")) {
            if (views.containsKey(ns) || database(db).resolveCollection(name, false) != null) {
                throw new MongoServerError(48, "NamespaceExists", "Collection " + ns + " already exists.");
            }
            views.put(ns, new Document("viewOn", query.get("viewOn")).append("pipeline",
                    query.get("pipeline") == null ? List.of() : query.get("pipeline")));
            return ok(new Document());
        }
        if (views.containsKey(ns)) {
            throw new MongoServerError(48, "NamespaceExists", "Collection " + ns + " already exists.");
        }
        Document reply = super.handleCommand(channel, db, "create", query);
        Document kept = new Document();
        VALIDATION.stream().filter(query::containsKey).forEach(k -> kept.put(k, query.get(k)));
        if (!kept.isEmpty()) {
            options.put(ns, kept);
        }
        return reply;
    }

    /** collMod: a view's definition, a collection's validator settings, an index's hidden flag. */
    private Document collMod(Channel channel, String db, Document query) {
        String name = (String) query.get("collMod");
        String ns = db + "." + name;
        Document view = views.get(ns);
        if (view == null && database(db).resolveCollection(name, false) == null) {
            throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + ns);
        }
        Document reply = new Document();
        if (query.containsKey("viewOn") || query.containsKey("pipeline")) {
            if (view == null) {
                throw new MongoServerError(72, "InvalidOptions", "option only supported on views: viewOn/pipeline");
            }
            Document changed = new Document(view);
            if (query.containsKey("viewOn")) {
                changed.put("viewOn", query.get("viewOn"));
            }
            if (query.containsKey("pipeline")) {
                changed.put("pipeline", query.get("pipeline"));
            }
            views.put(ns, changed);
        }
        for (String key : VALIDATION) {
            if (query.containsKey(key)) {
                if (view != null) {
                    throw new MongoServerError(72, "InvalidOptions", "option not supported on a view: " + key);
                }
                options.computeIfAbsent(ns, k -> new Document()).put(key, query.get(key));
            }
        }
        if (query.get("index") instanceof Document) {
            Document index = (Document) query.get("index");
            Document found = indexes(channel, db, name).stream()
                    .filter(d -> d.get("name").equals(index.get("name")) || d.get("key").equals(index.get("keyPattern")))
                    .findFirst().orElseThrow(() -> new MongoServerError(27, "IndexNotFound",
                            "cannot find index " + index.get("name") + " for ns " + ns));
            if (index.get("hidden") instanceof Boolean) {
                boolean hide = (Boolean) index.get("hidden");
                if (hide && "_id_".equals(found.get("name"))) {
                    throw new MongoServerError(2, "BadValue", "can't hide _id index");
                }
                String key = ns + "/" + found.get("name");
                reply.append("hidden_old", hiddenIndexes.contains(key)).append("hidden_new", hide);
                if (hide) {
                    hiddenIndexes.add(key);
                } else {
                    hiddenIndexes.remove(key);
                }
            }
        }
        return ok(reply);
    }

    @SuppressWarnings("unchecked")
    List<Document> indexes(Channel channel, String db, String collection) {
        Document cursor = (Document) listIndexes(channel, db, new Document("listIndexes", collection)).get("cursor");
        return (List<Document>) cursor.get("firstBatch");
    }

    @SuppressWarnings("unchecked")
    private Document listIndexes(Channel channel, String db, Document query) {
        Document reply = super.handleCommand(channel, db, "listIndexes", query);
        String ns = db + "." + query.get("listIndexes");
        for (Document index : (List<Document>) ((Document) reply.get("cursor")).get("firstBatch")) {
            if (isHidden(ns, index.get("name"))) {
                index.put("hidden", true);
            }
        }
        return reply;
    }

    /** The stock listing with the views, the validator options and the system collections added, then filtered. */
    @SuppressWarnings("unchecked")
    private Document listCollections(Channel channel, String db, Document query) {
        Document reply = super.handleCommand(channel, db, "listCollections", query);
        Document cursor = (Document) reply.get("cursor");
        List<Document> all = new ArrayList<>();
        for (Document c : (List<Document>) cursor.get("firstBatch")) {
            Document kept = options.get(db + "." + c.get("name"));
            if (kept != null) {
                c.put("options", new Document((Document) c.get("options")).appendAll(kept));
            }
            all.add(c);
        }
        for (String system : List.of("system.js", "system.profile")) {
            if (database(db).resolveCollection(system, false) != null) {
                all.add(new Document("name", system).append("type", "collection").append("options", new Document())
                        .append("info", new Document("readOnly", false)));
            }
        }
        views.forEach((ns, view) -> {
            if (ns.startsWith(db + ".")) {
                all.add(new Document("name", ns.substring(db.length() + 1)).append("type", "view")
                        .append("options", new Document(view)).append("info", new Document("readOnly", true)));
            }
        });
        Document filter = query.get("filter") instanceof Document ? (Document) query.get("filter") : new Document();
        DefaultQueryMatcher matcher = new DefaultQueryMatcher();
        List<Document> listed = new ArrayList<>();
        for (Document c : all) {
            if (matcher.matches(c, filter)) {
                listed.add(Utils.isTrue(query.get("nameOnly"))
                        ? new Document("name", c.get("name")).append("type", c.get("type")) : c);
            }
        }
        cursor.put("firstBatch", listed);
        return reply;
    }

    /** insert, update (upsert) and delete on system.js, which the stock handling refuses as a system collection. */
    @SuppressWarnings("unchecked")
    private Document writeSystemJs(String db, String command, Document query) {
        MongoCollection<?> functions = systemCollection(db, "system.js");
        Document reply = new Document();
        int n = 0;
        if (command.equals("insert")) {
            List<Document> documents = (List<Document>) query.get("documents");
            List<Document> errors = functions.insertDocuments(documents, true);
            n = documents.size() - errors.size();
            if (!errors.isEmpty()) {
                reply.append("writeErrors", errors);
            }
        } else if (command.equals("update")) {
            List<Document> updates = (List<Document>) query.get("updates");
            int modified = 0;
            List<Document> upserted = new ArrayList<>();
            for (int i = 0; i < updates.size(); i++) {
                Document u = updates.get(i);
                Document r;
                try {
                    r = functions.updateDocuments((Document) u.get("q"), (Document) u.get("u"), ArrayFilters.empty(),
                            Utils.isTrue(u.get("multi")), Utils.isTrue(u.get("upsert")), NoopOplog.get());
                } catch (MongoServerError e) {
                    // A refused update (a duplicate key...) is a write error of the reply, as MongoDB answers it.
                    reply.append("writeErrors", List.of(new Document("index", i).append("code", e.getCode())
                            .append("codeName", e.getCodeName()).append("errmsg", e.getMessageWithoutErrorCode())));
                    break;
                }
                n += ((Number) r.get("n")).intValue();
                modified += ((Number) r.get("nModified")).intValue();
                if (r.get("upserted") != null) {
                    upserted.add(new Document("index", i).append("_id", r.get("upserted")));
                }
            }
            reply.append("nModified", modified);
            if (!upserted.isEmpty()) {
                reply.append("upserted", upserted);
            }
        } else {
            for (Document d : (List<Document>) query.get("deletes")) {
                n += functions.deleteDocuments((Document) d.get("q"), ((Number) d.get("limit")).intValue());
            }
        }
        return ok(reply.append("n", n));
    }

    /** A system collection of a database, made when first written. */
    synchronized MongoCollection<?> systemCollection(String db, String name) {
        MongoCollection<?> collection = database(db).resolveCollection(name, false);
        return collection != null ? collection : database(db).createCollectionOrThrowIfExists(name);
    }

    /** profile: -1 reads the level, 0..2 set it, with slowms and a filter kept per database. */
    private Document profile(String db, Document query) {
        Document current = profiles.getOrDefault(db, new Document("level", 0).append("slowms", 100));
        int level = ((Number) query.get("profile")).intValue();
        if (level < -1 || level > 2) {
            throw new MongoServerError(2, "BadValue", "Invalid profiling level: " + level);
        }
        Document reply = new Document("was", current.get("level")).append("slowms", current.get("slowms"))
                .append("sampleRate", 1.0);
        if (current.get("filter") != null) {
            reply.append("filter", current.get("filter"));
        }
        if (level >= 0) {
            Document changed = new Document(current).append("level", level);
            if (query.get("slowms") instanceof Number) {
                changed.put("slowms", ((Number) query.get("slowms")).intValue());
            }
            if (query.containsKey("filter")) {
                changed.put("filter", query.get("filter") instanceof Document ? query.get("filter") : null);
            }
            profiles.put(db, changed);
        }
        return ok(reply);
    }

    /** Writes a profile entry for an operation when its database's level and filter ask for it. */
    @SuppressWarnings("unchecked")
    private void record(Channel channel, String db, String ns, String command, Document query, Document reply, long millis) {
        Document settings = profiles.get(db);
        int level = settings == null ? 0 : ((Number) settings.get("level")).intValue();
        if (level == 0) {
            return;
        }
        Document entry = new Document("_id", new ObjectId()).append("op", opName(command)).append("ns", ns)
                .append("command", clean(query));
        Object cursor = reply.get("cursor");
        if (cursor instanceof Document) {
            Object batch = ((Document) cursor).containsKey("firstBatch") ? ((Document) cursor).get("firstBatch")
                    : ((Document) cursor).get("nextBatch");
            entry.append("nreturned", batch instanceof List ? ((List<?>) batch).size() : 0);
        } else if (reply.get("n") instanceof Number) {
            entry.append(command.equals("insert") ? "ninserted" : command.equals("delete") ? "ndeleted"
                    : command.equals("update") ? "nMatched" : "nreturned", reply.get("n"));
        }
        MongoCollection<?> collection = database(db).resolveCollection(ns.substring(db.length() + 1), false);
        if (collection != null && Set.of("find", "aggregate", "count", "distinct", "mapReduce").contains(command)) {
            Document plan = explain.plan(channel, db, ns.substring(db.length() + 1), command, query);
            entry.append("docsExamined", collection.count()).append("planSummary", Explain.summary(plan)).append("execStats",
                    plan.append("nReturned", entry.get("nreturned")).append("executionTimeMillisEstimate", (int) millis));
        }
        entry.append("millis", (int) millis).append("ts", Instant.now()).append("client", client(channel))
                .append("allUsers", List.of()).append("user", "");
        Document filter = (Document) settings.get("filter");
        boolean wanted = level == 2 || (filter != null ? new DefaultQueryMatcher().matches(entry, filter)
                : millis >= ((Number) settings.get("slowms")).longValue());
        if (wanted) {
            ((MongoCollection<Object>) systemCollection(db, "system.profile"))
                    .insertDocuments(List.of((Document) recode(entry, "$", STORED_DOLLAR)), true);
        }
    }

    /** currentOp: the operations in progress, narrowed by the command's other fields as a filter. */
    private Document currentOp(Document query) {
        Document filter = new Document();
        query.forEach((k, v) -> {
            if (!k.equals("currentOp") && !k.startsWith("$") && !k.equals("lsid")) {
                filter.put(k, v);
            }
        });
        DefaultQueryMatcher matcher = new DefaultQueryMatcher();
        List<Document> inprog = new ArrayList<>();
        for (Operation op : operations.values()) {
            long micros = (System.nanoTime() - op.start) / 1000;
            Document d = new Document(op.info).append("secs_running", (int) (micros / 1_000_000)).append("microsecs_running", micros)
                    .append("killPending", op.killed);
            if (matcher.matches(d, filter)) {
                inprog.add(d);
            }
        }
        return ok(new Document("inprog", inprog));
    }

    /** An aggregate starting with $currentOp (the shell's db.currentOp()): the operations, narrowed by its $match stages. */
    @SuppressWarnings("unchecked")
    private Document currentOpStage(List<?> stages) {
        DefaultQueryMatcher matcher = new DefaultQueryMatcher();
        List<Document> ops = new ArrayList<>();
        for (Document op : (List<Document>) currentOp(new Document()).get("inprog")) {
            if (stages.stream().allMatch(st -> !((Document) st).containsKey("$match")
                    || matcher.matches(op, (Document) ((Document) st).get("$match")))) {
                ops.add(op);
            }
        }
        return ok(new Document("cursor", new Document("id", 0L).append("ns", "admin.$cmd.aggregate").append("firstBatch", ops)));
    }

    /** hostInfo: this machine as the JVM sees it. */
    private static Document hostInfo() {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = Utils.getHostName();
        }
        int memMB = (int) (os.getTotalMemorySize() >> 20);
        Document system = new Document("currentTime", Instant.now()).append("hostname", host)
                .append("cpuAddrSize", Integer.parseInt(System.getProperty("sun.arch.data.model", "64")))
                .append("memSizeMB", memMB).append("memLimitMB", memMB)
                .append("numCores", Runtime.getRuntime().availableProcessors())
                .append("cpuArch", System.getProperty("os.arch")).append("numaEnabled", false);
        Document osInfo = new Document("type", System.getProperty("os.name")).append("name", System.getProperty("os.name"))
                .append("version", System.getProperty("os.version"));
        Document extra = new Document("versionString", System.getProperty("os.name") + " " + System.getProperty("os.version"))
                .append("freeMemoryMB", (int) (os.getFreeMemorySize() >> 20)).append("javaVersion", System.getProperty("java.version"));
        return ok(new Document("system", system).append("os", osInfo).append("extra", extra));
    }

    private static String opName(String command) {
        switch (command) {
            case "find":
                return "query";
            case "insert":
                return "insert";
            case "update":
                return "update";
            case "delete":
                return "remove";
            case "getMore":
                return "getmore";
            default:
                return "command";
        }
    }

    /** The command as the client wrote it, without the driver's session and routing fields. */
    private static Document clean(Document query) {
        Document copy = new Document();
        query.forEach((k, v) -> {
            if (!k.startsWith("$") && !k.equals("lsid") && !k.equals("txnNumber")) {
                copy.put(k, v);
            }
        });
        return copy;
    }

    /** value with each key starting with from starting with to instead, at any depth. */
    private static Object recode(Object value, String from, String to) {
        if (value instanceof Document) {
            Document copy = new Document();
            ((Document) value).forEach((k, v) -> copy.put(k.startsWith(from) ? to + k.substring(from.length()) : k, recode(v, from, to)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) value).forEach(v -> copy.add(recode(v, from, to)));
            return copy;
        }
        return value;
    }

    private static String client(Channel channel) {
        return channel == null || channel.remoteAddress() == null ? "" : channel.remoteAddress().toString().replaceFirst("^.*/", "");
    }

    static MongoServerError interrupted() {
        return new MongoServerError(11601, "Interrupted", "operation was interrupted");
    }

    static Document ok(Document reply) {
        reply.put("ok", 1.0);
        return reply;
    }
}
