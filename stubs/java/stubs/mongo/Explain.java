package stubs.mongo;

import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * The explain command of the MongoDB replacement (see ServerBackend): the plan a find or an
 * aggregate would take here (a collection scan, or an index scan where a visible index's leading
 * key is in the filter; then sort, skip, limit and projection) and, for executionStats, the counts
 * and time of running it on the data held.
 */
final class Explain {

    private final ServerBackend backend;

    Explain(ServerBackend backend) {
        this.backend = backend;
    }

    @SuppressWarnings("unchecked")
    Document explain(Channel channel, String db, Document query) {
        Document command = (Document) query.get("explain");
        boolean stats = !"queryPlanner".equals(query.get("verbosity"));
        String kind = command.keySet().iterator().next();
        String collection = (String) command.get(kind);
        Document reply;
        if (kind.equals("aggregate") || backend.isView(db, collection)) {
            List<Object> pipeline = new ArrayList<>();
            if (kind.equals("aggregate")) {
                pipeline.addAll((List<Object>) command.get("pipeline"));
            } else if (command.get(kind.equals("find") ? "filter" : "query") != null) {
                pipeline.add(new Document("$match", command.get(kind.equals("find") ? "filter" : "query")));
            }
            Document resolved = backend.resolveView(db, collection, pipeline);
            reply = explainAggregate(channel, db, (String) resolved.get("aggregate"), (List<Object>) resolved.get("pipeline"), stats);
        } else if (kind.equals("find") || kind.equals("count")) {
            reply = explainFind(channel, db, collection, (Document) command.get(kind.equals("find") ? "filter" : "query"),
                    (Document) command.get("sort"), (Document) command.get("projection"), number(command.get("skip")),
                    number(command.get("limit")), stats);
        } else {
            throw new MongoServerError(59, "CommandNotFound", "explain of " + kind + " is not supported here");
        }
        reply.append("command", command).append("serverInfo", new Document("host", Utils.getHostName()).append("version", "6.0.0"));
        return ServerBackend.ok(reply);
    }

    /** An aggregate: the leading $match as the $cursor's find plan, the other stages after it. */
    private Document explainAggregate(Channel channel, String db, String collection, List<Object> pipeline, boolean stats) {
        Document filter = new Document();
        int first = 0;
        if (!pipeline.isEmpty() && ((Document) pipeline.get(0)).containsKey("$match")) {
            filter = (Document) ((Document) pipeline.get(0)).get("$match");
            first = 1;
        }
        List<Document> stages = new ArrayList<>();
        stages.add(new Document("$cursor", explainFind(channel, db, collection, filter, null, null, 0, 0, stats)));
        for (int i = first; i < pipeline.size(); i++) {
            Document stage = new Document((Document) pipeline.get(i));
            if (stats) {
                long start = System.nanoTime();
                int returned = backend.aggregate(channel, db, collection, pipeline.subList(0, i + 1)).size();
                stage.append("nReturned", returned).append("executionTimeMillisEstimate", (int) ((System.nanoTime() - start) / 1_000_000));
            }
            stages.add(stage);
        }
        return new Document("explainVersion", "1").append("stages", stages);
    }

    private Document explainFind(Channel channel, String db, String collection, Document filter, Document sort,
            Document projection, int skip, int limit, boolean stats) {
        Document query = filter == null ? new Document() : filter;
        String ns = db + "." + collection;
        Document index = chooseIndex(channel, db, collection, query);
        List<Document> chain = new ArrayList<>();
        Document rest = new Document(query);
        if (index != null) {
            String key = ((Document) index.get("key")).keySet().iterator().next();
            rest.remove(key);
            chain.add(new Document("stage", "IXSCAN").append("keyPattern", index.get("key")).append("indexName", index.get("name"))
                    .append("isMultiKey", false).append("direction", "forward")
                    .append("indexBounds", new Document(key, bounds(query.get(key)))));
            chain.add(rest.isEmpty() ? new Document("stage", "FETCH") : new Document("stage", "FETCH").append("filter", rest));
        } else {
            chain.add(new Document("stage", "COLLSCAN").append("filter", query).append("direction", "forward"));
        }
        if (sort != null && !sort.isEmpty()) {
            Document sorting = new Document("stage", "SORT").append("sortPattern", sort).append("memLimit", 104857600).append("type", "simple");
            chain.add(limit > 0 ? sorting.append("limitAmount", skip + limit) : sorting);
        }
        if (skip > 0) {
            chain.add(new Document("stage", "SKIP").append("skipAmount", skip));
        }
        if (limit > 0 && (sort == null || sort.isEmpty())) {
            chain.add(new Document("stage", "LIMIT").append("limitAmount", limit));
        }
        if (projection != null && !projection.isEmpty()) {
            chain.add(new Document("stage", "PROJECTION_SIMPLE").append("transformBy", projection));
        }
        Document planner = new Document("namespace", ns).append("indexFilterSet", false).append("parsedQuery", query)
                .append("winningPlan", nest(chain)).append("rejectedPlans", List.of());
        Document reply = new Document("explainVersion", "1").append("queryPlanner", planner);
        if (!stats) {
            return reply;
        }
        long start = System.nanoTime();
        List<Object> pipeline = new ArrayList<>();
        pipeline.add(new Document("$match", query));
        if (sort != null && !sort.isEmpty()) {
            pipeline.add(new Document("$sort", sort));
        }
        if (skip > 0) {
            pipeline.add(new Document("$skip", skip));
        }
        if (limit > 0) {
            pipeline.add(new Document("$limit", limit));
        }
        int returned = backend.aggregate(channel, db, collection, pipeline).size();
        int millis = (int) ((System.nanoTime() - start) / 1_000_000);
        int total = count(channel, db, collection, new Document());
        int matched = count(channel, db, collection, query);
        int keys = 0;
        if (index != null) {
            String key = ((Document) index.get("key")).keySet().iterator().next();
            keys = count(channel, db, collection, new Document(key, query.get(key)));
        }
        int n = matched;
        for (Document stage : chain) {
            switch ((String) stage.get("stage")) {
                case "IXSCAN":
                    stage.append("keysExamined", keys);
                    n = keys;
                    break;
                case "FETCH":
                    stage.append("docsExamined", keys);
                    n = matched;
                    break;
                case "COLLSCAN":
                    stage.append("docsExamined", total);
                    break;
                case "SORT":
                    n = limit > 0 ? Math.min(n, skip + limit) : n;
                    break;
                case "SKIP":
                    n = Math.max(0, n - skip);
                    break;
                case "LIMIT":
                    n = Math.min(n, limit);
                    break;
                default:
            }
            stage.append("nReturned", stage == chain.get(chain.size() - 1) ? returned : n)
                    .append("executionTimeMillisEstimate", millis).append("advanced", n).append("works", n + 1);
        }
        reply.append("executionStats", new Document("executionSuccess", true).append("nReturned", returned)
                .append("executionTimeMillis", millis).append("totalKeysExamined", keys)
                .append("totalDocsExamined", index == null ? total : keys).append("executionStages", nest(chain)));
        return reply;
    }

    /** The winning plan of a profiled operation: its filter, for a find also its sort, skip, limit and projection. */
    @SuppressWarnings("unchecked")
    Document plan(Channel channel, String db, String collection, String command, Document query) {
        Object filter = query.get(command.equals("find") ? "filter" : "query");
        if (command.equals("aggregate")) {
            List<Document> pipeline = (List<Document>) query.get("pipeline");
            filter = pipeline.isEmpty() ? null : pipeline.get(0).get("$match");
        }
        boolean find = command.equals("find");
        Document reply = explainFind(channel, db, collection, (Document) filter, find ? (Document) query.get("sort") : null,
                find ? (Document) query.get("projection") : null, find ? number(query.get("skip")) : 0,
                find ? number(query.get("limit")) : 0, false);
        return (Document) ((Document) reply.get("queryPlanner")).get("winningPlan");
    }

    /** A plan's summary as the profiler gives it: COLLSCAN, or IXSCAN with the index's key pattern. */
    static String summary(Document plan) {
        Document leaf = plan;
        while (leaf.get("inputStage") instanceof Document) {
            leaf = (Document) leaf.get("inputStage");
        }
        return "IXSCAN".equals(leaf.get("stage")) ? "IXSCAN " + leaf.get("keyPattern") : (String) leaf.get("stage");
    }

    private static int number(Object value) {
        return value instanceof Number ? Math.abs(((Number) value).intValue()) : 0;
    }

    /** The first visible index whose leading key the filter names. */
    private Document chooseIndex(Channel channel, String db, String collection, Document filter) {
        if (backend.database(db).resolveCollection(collection, false) == null) {
            return null;
        }
        for (Document index : backend.indexes(channel, db, collection)) {
            String key = ((Document) index.get("key")).keySet().iterator().next();
            if (filter.containsKey(key) && !backend.isHidden(db + "." + collection, index.get("name"))) {
                return index;
            }
        }
        return null;
    }

    private int count(Channel channel, String db, String collection, Document filter) {
        return ((Number) backend.stock(channel, db, new Document("count", collection).append("query", filter)).get("n")).intValue();
    }

    /** Each stage takes the one before it as its inputStage; copies, so the plan and the statistics stay apart. */
    private static Document nest(List<Document> chain) {
        Document input = null;
        for (Document stage : chain) {
            Document copy = new Document(stage);
            if (input != null) {
                copy.put("inputStage", input);
            }
            input = copy;
        }
        return input;
    }

    private static List<String> bounds(Object value) {
        if (value instanceof Document && !((Document) value).isEmpty()
                && ((Document) value).keySet().iterator().next().startsWith("$")) {
            Document ops = (Document) value;
            if (ops.containsKey("$eq")) {
                return List.of("[" + text(ops.get("$eq")) + ", " + text(ops.get("$eq")) + "]");
            }
            if (ops.get("$in") instanceof List) {
                List<String> points = new ArrayList<>();
                ((List<?>) ops.get("$in")).forEach(v -> points.add("[" + text(v) + ", " + text(v) + "]"));
                return points;
            }
            Object low = ops.containsKey("$gt") ? ops.get("$gt") : ops.get("$gte");
            Object high = ops.containsKey("$lt") ? ops.get("$lt") : ops.get("$lte");
            return List.of((ops.containsKey("$gt") ? "(" : "[") + (low == null ? "MinKey" : text(low)) + ", "
                    + (high == null ? "MaxKey" : text(high)) + (ops.containsKey("$lt") ? ")" : "]"));
        }
        return List.of("[" + text(value) + ", " + text(value) + "]");
    }

    private static String text(Object value) {
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
