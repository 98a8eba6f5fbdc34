package stubs.sharing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.bson.types.ObjectId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's team-sharing REST service (shared folders, their resources and
 * shares, folder invitations, Quick Share requests, contacts, block and spam-exclusion lists, and
 * the notification stream). It listens on 127.0.0.1, keeps everything it is sent in memory for as
 * long as it runs, and answers the endpoints t3.k.sharing.TeamSharingApi and EventDispatcher call
 * under /api/v1. Point the program at it with -DteamSharingApiUrl=http://127.0.0.1:PORT.
 * There is one user: the bearer token is not checked, and every folder is shared with ADMIN
 * rights. Port 8089 unless a port is given as the first argument (0 picks a free one).
 */
public final class TeamSharingServer implements AutoCloseable {

    static final String BASE = "/api/v1";
    static final JsonObject USER = user("user@localhost");

    private final HttpServer server;
    private final Map<String, JsonObject> folders = new LinkedHashMap<>();
    private final Map<String, JsonArray> shares = new LinkedHashMap<>();
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final Map<String, JsonObject> quickShares = new LinkedHashMap<>();
    private final JsonArray contacts = new JsonArray();
    private JsonArray blockList = new JsonArray();
    private JsonArray spamExclusionList = new JsonArray();
    private final List<OutputStream> listeners = new CopyOnWriteArrayList<>();

    public TeamSharingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TeamSharingServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        TeamSharingServer s = new TeamSharingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Team sharing replacement service listening on " + s.url());
        Thread.currentThread().join();
    }

    /** Scheme, host and port, the value for -DteamSharingApiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The block list as last sent, one entry per blocked address. */
    public synchronized List<String> blockList() {
        List<String> r = new ArrayList<>();
        blockList.forEach(e -> r.add(e.getAsJsonObject().get("content").getAsString()));
        return r;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String method = ex.getRequestMethod();
        try {
            if (p[0].equals("notifications")) {
                stream(ex);
                return;
            }
            JsonElement body = readBody(ex);
            Object answer;
            synchronized (this) {
                answer = route(method, p, body);
            }
            if (answer == null) {
                send(ex, 404, error("Not found: " + method + " " + path));
            } else {
                send(ex, 200, answer instanceof JsonElement j ? j : new JsonObject());
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private Object route(String method, String[] p, JsonElement body) {
        switch (p[0]) {
            case "folder":
                return folder(method, p, body);
            case "invitation":
                if (p.length == 1) return values(invitations);
                if (p[1].equals("accept") || p[1].equals("decline")) return applyInvitations(body, p[1].equals("accept"));
                return invitations.get(p[1]);
            case "quickShare":
                if (p.length == 1 && method.equals("GET")) return values(quickShares);
                if (p.length == 1) return createQuickShare(body.getAsJsonObject());
                if (p[1].equals("reject")) return applied(body, id -> quickShares.remove(id) != null, "QUICKSHARE", "DELETED");
                JsonObject qs = quickShares.get(p[1]);
                if (qs != null && p.length > 2 && p[2].equals("accept")) {
                    quickShares.remove(p[1]);
                    announce("QUICKSHARE", "ACCEPTED", "resourceId", p[1]);
                }
                return qs;
            case "contactList":
                return contacts;
            case "blockList":
                if (method.equals("PUT")) blockList = body.getAsJsonArray();
                return blockList;
            case "spamExclusionList":
                if (method.equals("PUT")) spamExclusionList = body.getAsJsonArray();
                return spamExclusionList;
            default:
                return null;
        }
    }

    private Object folder(String method, String[] p, JsonElement body) {
        if (p.length == 1) {
            if (method.equals("GET")) return values(folders);
            String id = new ObjectId().toHexString();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("name", body.getAsJsonObject().get("name").getAsString());
            f.addProperty("permission", "ADMIN");
            f.add("creator", USER);
            f.add("resources", new JsonArray());
            folders.put(id, f);
            announce("FOLDER", "NEW", "folderId", id);
            return f;
        }
        JsonObject f = folders.get(p[1]);
        if (f == null) return null;
        if (p.length == 2) {
            if (method.equals("DELETE")) {
                folders.remove(p[1]);
                announce("FOLDER", "DELETED", "folderId", p[1]);
            } else if (method.equals("PATCH")) {
                f.addProperty("name", body.getAsJsonObject().get("name").getAsString());
                announce("FOLDER", "CHANGED", "folderId", p[1]);
            }
            return f;
        }
        JsonArray resources = f.getAsJsonArray("resources");
        switch (p[2]) {
            case "unsubscribe":
                folders.remove(p[1]);
                return new JsonObject();
            case "shared":
                if (method.equals("PUT")) {
                    shares.put(p[1], body.getAsJsonArray());
                    body.getAsJsonArray().forEach(s -> invite(f, s.getAsJsonObject()));
                }
                return shares.getOrDefault(p[1], new JsonArray());
            case "deleteResources": {
                List<String> ids = new ArrayList<>();
                body.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
                for (int i = resources.size() - 1; i >= 0; i--) {
                    String rid = resources.get(i).getAsJsonObject().get("id").getAsString();
                    if (ids.contains(rid)) {
                        resources.remove(i);
                        announce("RESOURCE", "DELETED", "folderId", p[1], "resourceId", rid);
                    }
                }
                return new JsonObject();
            }
            case "resource":
                return resource(method, p, body, f, resources);
            default:
                return null;
        }
    }

    private Object resource(String method, String[] p, JsonElement body, JsonObject f, JsonArray resources) {
        String folderId = f.get("id").getAsString();
        if (p.length == 3) {
            JsonArray created = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                String rid = new ObjectId().toHexString();
                r.addProperty("id", rid);
                r.add("creator", USER);
                r.addProperty("version", 1);
                resources.add(r);
                created.add(r);
                announce("RESOURCE", "NEW", "folderId", folderId, "resourceId", rid);
            }
            JsonObject answer = new JsonObject();
            answer.add("created", created);
            return answer;
        }
        JsonObject r = null;
        for (JsonElement e : resources) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p[3])) r = e.getAsJsonObject();
        }
        if (r == null) return null;
        if (p.length > 4 && p[4].equals("lock")) {
            if (r.has("lockedBy")) return null;
            r.add("lockedBy", USER);
            r.addProperty("lockedAt", System.currentTimeMillis() / 1000);
        } else if (p.length > 4 && p[4].equals("release")) {
            r.remove("lockedBy");
            r.remove("lockedAt");
        } else if (method.equals("PATCH")) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("version")) r.add(e.getKey(), e.getValue());
            }
            r.addProperty("version", r.get("version").getAsLong() + 1);
            announce("RESOURCE", "CHANGED", "folderId", folderId, "resourceId", p[3]);
        }
        return r;
    }

    private void invite(JsonObject folder, JsonObject share) {
        String id = new ObjectId().toHexString();
        JsonObject inv = new JsonObject();
        inv.addProperty("id", id);
        inv.add("folderId", folder.get("id"));
        inv.add("folderName", folder.get("name"));
        inv.add("creator", USER);
        inv.add("right", share.get("right"));
        invitations.put(id, inv);
        announce("INVITATION", "NEW", "invitationId", id);
    }

    private JsonObject applyInvitations(JsonElement ids, boolean accept) {
        return applied(ids, id -> {
            JsonObject inv = invitations.remove(id);
            if (inv != null && accept && !folders.containsKey(inv.get("folderId").getAsString())) {
                JsonObject f = new JsonObject();
                f.add("id", inv.get("folderId"));
                f.add("name", inv.get("folderName"));
                f.add("permission", inv.get("right"));
                f.add("creator", inv.get("creator"));
                f.add("resources", new JsonArray());
                folders.put(inv.get("folderId").getAsString(), f);
            }
            return inv != null;
        }, "INVITATION", accept ? "ACCEPTED" : "DELETED");
    }

    private JsonObject createQuickShare(JsonObject item) {
        JsonObject qs = item.deepCopy();
        String id = new ObjectId().toHexString();
        qs.addProperty("id", id);
        qs.add("sender", USER);
        quickShares.put(id, qs);
        announce("QUICKSHARE", "NEW", "resourceId", id);
        return qs;
    }

    private JsonObject applied(JsonElement ids, java.util.function.Predicate<String> apply, String objectType, String type) {
        JsonArray done = new JsonArray();
        for (JsonElement e : ids.getAsJsonArray()) {
            if (apply.test(e.getAsString())) {
                done.add(e.getAsString());
                announce(objectType, type, objectType.equals("INVITATION") ? "invitationId" : "resourceId", e.getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("successfullyApplied", done);
        return answer;
    }

    /** Server-sent events: CONNECTED first, then every change; the stream stays open. */
    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        JsonObject connected = new JsonObject();
        connected.addProperty("type", "CONNECTED");
        write(out, connected);
        listeners.add(out);
    }

    private void announce(String objectType, String type, String... fields) {
        JsonObject n = new JsonObject();
        n.addProperty("id", new ObjectId().toHexString());
        n.addProperty("type", type);
        n.addProperty("objectType", objectType);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            n.addProperty(fields[i], fields[i + 1]);
        }
        for (OutputStream out : listeners) {
            try {
                write(out, n);
            } catch (IOException e) {
                listeners.remove(out);
            }
        }
    }

    private static void write(OutputStream out, JsonObject event) throws IOException {
        out.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray a = new JsonArray();
        map.values().forEach(a::add);
        return a;
    }

    private static JsonElement readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return s.isBlank() ? new JsonObject() : JsonParser.parseString(s);
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "ERROR");
        e.addProperty("message", message);
        e.addProperty("retryable", false);
        return e;
    }

    private static JsonObject user(String email) {
        JsonObject u = new JsonObject();
        u.addProperty("email", email);
        u.addProperty("userId", email);
        return u;
    }
}
