package stubs.mongo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyExecutable;

import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * The mapReduce command of the MongoDB replacement (see ServerBackend): map, reduce and finalize
 * run in GraalJS (org.graalvm.js:js-language), emit() collects the values per key; the results
 * come back inline or go into a collection (replace, merge or reduce).
 */
final class MapReduce {

    private static Engine engine;

    private final ServerBackend backend;

    MapReduce(ServerBackend backend) {
        this.backend = backend;
    }

    private static synchronized Engine engine() {
        if (engine == null) {
            engine = Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build();
        }
        return engine;
    }

    Document run(Channel channel, String db, Document query, ServerBackend.Operation op) {
        long start = System.currentTimeMillis();
        List<Object> pipeline = new ArrayList<>();
        if (query.get("query") instanceof Document) {
            pipeline.add(new Document("$match", query.get("query")));
        }
        if (query.get("sort") instanceof Document && !((Document) query.get("sort")).isEmpty()) {
            pipeline.add(new Document("$sort", query.get("sort")));
        }
        if (query.get("limit") instanceof Number && ((Number) query.get("limit")).intValue() > 0) {
            pipeline.add(new Document("$limit", query.get("limit")));
        }
        List<Document> input = backend.aggregate(channel, db, (String) query.get("mapReduce"), pipeline);
        Object out = query.get("out");
        Document target = out instanceof Document ? (Document) out : new Document("replace", out);
        String action = target.keySet().iterator().next();
        try (Context js = Context.newBuilder("js").engine(engine()).build()) {
            op.onKill = () -> js.close(true);
            Value bindings = js.getBindings("js");
            // Array.sum and Array.avg are helpers the server's JavaScript offers map and reduce functions
            js.eval("js", "Array.sum = a => a.reduce((x, y) => x + y, 0); Array.avg = a => Array.sum(a) / a.length;");
            Value make = js.eval("js", "({obj: () => ({}), arr: () => [], date: t => new Date(t)})");
            if (query.get("scope") instanceof Document) {
                ((Document) query.get("scope")).forEach((k, v) -> bindings.putMember(k, toJs(make, v)));
            }
            Map<Object, List<Object>> emitted = new TreeMap<>(ValueComparator.asc());
            int[] emits = {0};
            bindings.putMember("emit", (ProxyExecutable) args -> {
                emitted.computeIfAbsent(toJava(args[0]), k -> new ArrayList<>()).add(toJava(args[1]));
                emits[0]++;
                return null;
            });
            Value map = function(js, query.get("map"));
            Value reduce = function(js, query.get("reduce"));
            Value finalize = query.get("finalize") == null ? null : function(js, query.get("finalize"));
            for (Document document : input) {
                map.invokeMember("call", toJs(make, document));
            }
            int reduces = 0;
            Map<Object, Object> results = new TreeMap<>(ValueComparator.asc());
            for (Map.Entry<Object, List<Object>> e : emitted.entrySet()) {
                List<Object> values = e.getValue();
                if (values.size() > 1) {
                    reduces++;
                }
                results.put(e.getKey(), values.size() == 1 ? values.get(0) : toJava(reduce.execute(toJs(make, e.getKey()), toJs(make, values))));
            }
            String outDb = (String) target.getOrDefault("db", db);
            String outCollection = action.equals("inline") ? null : (String) target.get(action);
            List<Document> existing = outCollection == null || action.equals("replace") ? List.of()
                    : backend.aggregate(channel, outDb, outCollection, List.of());
            if (action.equals("reduce")) {
                for (Document old : existing) {
                    if (results.containsKey(old.get("_id"))) {
                        results.put(old.get("_id"), toJava(reduce.execute(toJs(make, old.get("_id")),
                                toJs(make, List.of(old.get("value"), results.get(old.get("_id")))))));
                    }
                }
            }
            List<Document> documents = new ArrayList<>();
            results.forEach((key, value) -> documents.add(new Document("_id", key).append("value",
                    finalize == null ? value : toJava(finalize.execute(toJs(make, key), toJs(make, value))))));
            Document counts = new Document("input", input.size()).append("emit", emits[0]).append("reduce", reduces)
                    .append("output", documents.size());
            Document reply = new Document();
            if (outCollection == null) {
                reply.append("results", documents);
            } else {
                write(channel, outDb, outCollection, action, documents);
                reply.append("result", target.containsKey("db") ? new Document("db", outDb).append("collection", outCollection) : outCollection);
            }
            return ServerBackend.ok(reply.append("timeMillis", (int) (System.currentTimeMillis() - start)).append("counts", counts));
        } catch (PolyglotException e) {
            if (e.isCancelled() || op.killed) {
                throw ServerBackend.interrupted();
            }
            throw new MongoServerError(139, "JSInterpreterFailure", e.getMessage());
        }
    }

    /** replace empties the collection first; merge and reduce replace the documents of the keys given. */
    private void write(Channel channel, String db, String collection, String action, List<Document> documents) {
        if (action.equals("replace") && backend.database(db).resolveCollection(collection, false) != null) {
            backend.stock(channel, db, new Document("drop", collection));
        } else if (!action.equals("replace")) {
            List<Object> ids = new ArrayList<>();
            documents.forEach(d -> ids.add(d.get("_id")));
            backend.stock(channel, db, new Document("delete", collection).append("deletes",
                    List.of(new Document("q", new Document("_id", new Document("$in", ids))).append("limit", 0))));
        }
        if (!documents.isEmpty()) {
            backend.stock(channel, db, new Document("insert", collection).append("documents", documents));
        } else {
            backend.systemCollection(db, collection);
        }
    }

    private static Value function(Context js, Object code) {
        return js.eval("js", "(" + (code instanceof BsonJavaScript ? ((BsonJavaScript) code).getCode() : String.valueOf(code)) + ")");
    }

    /** A stored value as a JavaScript one; types JavaScript lacks (ObjectId...) pass as they are. */
    private static Object toJs(Value make, Object value) {
        if (value instanceof Document) {
            Value object = make.invokeMember("obj");
            ((Document) value).forEach((k, v) -> object.putMember(k, toJs(make, v)));
            return object;
        }
        if (value instanceof List) {
            Value array = make.invokeMember("arr");
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                array.setArrayElement(i, toJs(make, list.get(i)));
            }
            return array;
        }
        if (value instanceof Instant) {
            return make.invokeMember("date", ((Instant) value).toEpochMilli());
        }
        return value;
    }

    private static Object toJava(Value value) {
        if (value == null || value.isNull()) {
            return null;
        }
        if (value.isHostObject()) {
            return value.asHostObject();
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        if (value.isString()) {
            return value.asString();
        }
        if (value.isNumber()) {
            return value.fitsInInt() ? (Object) value.asInt() : value.fitsInLong() ? (Object) value.asLong() : (Object) value.asDouble();
        }
        if (value.isInstant()) {
            return value.asInstant();
        }
        if (value.hasArrayElements()) {
            List<Object> list = new ArrayList<>();
            for (long i = 0; i < value.getArraySize(); i++) {
                list.add(toJava(value.getArrayElement(i)));
            }
            return list;
        }
        if (value.hasMembers() && !value.canExecute()) {
            Document document = new Document();
            value.getMemberKeys().forEach(k -> document.put(k, toJava(value.getMember(k))));
            return document;
        }
        return value.toString();
    }
}
