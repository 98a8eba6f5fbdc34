package stubs.mongo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Users and roles of the MongoDB replacement (see ServerBackend), kept in memory per database:
 * the user and role commands, rolesInfo with the built-in roles and their privileges. The
 * replacement runs without authentication, so passwords are taken but never checked.
 */
final class UsersAndRoles {

    static final Set<String> COMMANDS = Set.of("usersInfo", "createUser", "updateUser", "dropUser", "grantRolesToUser",
            "revokeRolesFromUser", "rolesInfo", "createRole", "updateRole", "dropRole");

    private static final String READ = "changeStream,collStats,dbHash,dbStats,find,killCursors,listCollections,listIndexes";
    private static final String WRITE = "convertToCapped,createCollection,createIndex,dropCollection,dropIndex,insert,remove,renameCollectionSameDB,update";
    private static final String DB_ADMIN = "bypassDocumentValidation,collMod,collStats,compact,createCollection,createIndex,dbStats,dropCollection,dropDatabase,dropIndex,enableProfiler,listCollections,listIndexes,reIndex,renameCollectionSameDB,validate";
    private static final String USER_ADMIN = "changeCustomData,changePassword,createRole,createUser,dropRole,dropUser,grantRole,revokeRole,viewRole,viewUser";

    /** Built-in roles: resource ("db" the role's database, "any" every database, "cluster") | roles held | actions. */
    private static final Map<String, String> BUILTIN = new LinkedHashMap<>();
    /** The built-in roles every database has; the others are admin's only. */
    private static final int DATABASE_ROLES = 5;

    static {
        BUILTIN.put("read", "db||" + READ);
        BUILTIN.put("readWrite", "db|read|" + WRITE);
        BUILTIN.put("dbAdmin", "db||" + DB_ADMIN);
        BUILTIN.put("userAdmin", "db||" + USER_ADMIN);
        BUILTIN.put("dbOwner", "db|readWrite,dbAdmin,userAdmin|");
        BUILTIN.put("readAnyDatabase", "any||" + READ);
        BUILTIN.put("readWriteAnyDatabase", "any|readAnyDatabase|" + WRITE);
        BUILTIN.put("dbAdminAnyDatabase", "any||" + DB_ADMIN);
        BUILTIN.put("userAdminAnyDatabase", "any||" + USER_ADMIN);
        BUILTIN.put("clusterMonitor", "cluster||connPoolStats,getCmdLineOpts,getLog,hostInfo,inprog,listDatabases,serverStatus,top");
        BUILTIN.put("hostManager", "cluster||killop,killCursors,logRotate,setParameter,shutdown");
        BUILTIN.put("clusterManager", "cluster||listSessions,killAnySession,replSetGetConfig,replSetGetStatus");
        BUILTIN.put("clusterAdmin", "cluster|clusterManager,clusterMonitor,hostManager|dropConnections");
        BUILTIN.put("backup", "any||find,listCollections,listIndexes");
        BUILTIN.put("restore", "any||bypassDocumentValidation,createCollection,createIndex,insert,remove,update");
        BUILTIN.put("root", "cluster|readWriteAnyDatabase,dbAdminAnyDatabase,userAdminAnyDatabase,clusterAdmin,restore,backup|");
    }

    private final Map<String, Map<String, Document>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Document>> roles = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    synchronized Document handle(String db, String command, Document query) {
        Object name = query.get(command);
        Map<String, Document> dbUsers = users.computeIfAbsent(db, k -> new LinkedHashMap<>());
        Map<String, Document> dbRoles = roles.computeIfAbsent(db, k -> new LinkedHashMap<>());
        boolean privileges = Utils.isTrue(query.get("showPrivileges"));
        switch (command) {
            case "usersInfo":
                return new Document("users", usersInfo(db, name, privileges));
            case "rolesInfo":
                return new Document("roles", rolesInfo(db, name, Utils.isTrue(query.get("showBuiltinRoles")), privileges));
            case "createUser":
                if (dbUsers.containsKey(name)) {
                    throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + db + "\" already exists");
                }
                Document user = new Document("_id", db + "." + name).append("user", name).append("db", db)
                        .append("roles", roleRefs(db, query.get("roles")))
                        .append("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
                if (query.get("customData") != null) {
                    user.put("customData", query.get("customData"));
                }
                dbUsers.put((String) name, user);
                break;
            case "updateUser":
                user = user(db, name);
                if (query.containsKey("customData")) {
                    user.put("customData", query.get("customData"));
                }
                if (query.containsKey("roles")) {
                    user.put("roles", roleRefs(db, query.get("roles")));
                }
                break;
            case "dropUser":
                user(db, name);
                dbUsers.remove(name);
                break;
            case "grantRolesToUser":
            case "revokeRolesFromUser":
                List<Document> held = (List<Document>) user(db, name).get("roles");
                for (Document ref : roleRefs(db, query.get("roles"))) {
                    if (command.startsWith("grant") && !held.contains(ref)) {
                        held.add(ref);
                    } else if (command.startsWith("revoke")) {
                        held.remove(ref);
                    }
                }
                break;
            case "createRole":
                if (dbRoles.containsKey(name) || builtin(db, (String) name) != null) {
                    throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + db + "\" already exists");
                }
                dbRoles.put((String) name, new Document("role", name).append("db", db).append("isBuiltin", false)
                        .append("privileges", query.get("privileges") == null ? List.of() : query.get("privileges"))
                        .append("roles", roleRefs(db, query.get("roles"))));
                break;
            case "updateRole":
                Document role = customRole(db, name);
                if (query.containsKey("privileges")) {
                    role.put("privileges", query.get("privileges"));
                }
                if (query.containsKey("roles")) {
                    role.put("roles", roleRefs(db, query.get("roles")));
                }
                break;
            default: // dropRole, also taken from the users and roles holding it
                customRole(db, name);
                dbRoles.remove(name);
                Document ref = new Document("role", name).append("db", db);
                users.values().forEach(m -> m.values().forEach(u -> ((List<Document>) u.get("roles")).remove(ref)));
                roles.values().forEach(m -> m.values().forEach(r -> ((List<Document>) r.get("roles")).remove(ref)));
        }
        return new Document();
    }

    private Document user(String db, Object name) {
        Document user = users.get(db).get(name);
        if (user == null) {
            throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + db + "\"");
        }
        return user;
    }

    private Document customRole(String db, Object name) {
        Document role = roles.get(db).get(name);
        if (role == null) {
            throw new MongoServerError(31, "RoleNotFound", "Role \"" + name + "@" + db + "\" does not exist");
        }
        return role;
    }

    /** A built-in role as rolesInfo gives it, or null where db has none of that name. */
    private static Document builtin(String db, String name) {
        String spec = BUILTIN.get(name);
        if (spec == null || !db.equals("admin") && new ArrayList<>(BUILTIN.keySet()).indexOf(name) >= DATABASE_ROLES) {
            return null;
        }
        String[] parts = spec.split("\\|", -1);
        Document resource = parts[0].equals("cluster") ? new Document("cluster", true)
                : new Document("db", parts[0].equals("db") ? db : "").append("collection", "");
        List<Document> privileges = parts[2].isEmpty() ? List.of()
                : List.of(new Document("resource", resource).append("actions", List.of(parts[2].split(","))));
        List<Document> held = new ArrayList<>();
        for (String r : parts[1].split(",")) {
            if (!r.isEmpty()) {
                held.add(new Document("role", r).append("db", db));
            }
        }
        return new Document("role", name).append("db", db).append("isBuiltin", true).append("roles", held).append("privileges", privileges);
    }

    private Document role(String db, String name) {
        Map<String, Document> dbRoles = roles.get(db);
        Document custom = dbRoles == null ? null : dbRoles.get(name);
        return custom != null ? custom : builtin(db, name);
    }

    /** Role names or {role, db} documents as {role, db}, each checked to exist. */
    private List<Document> roleRefs(String db, Object given) {
        List<Document> refs = new ArrayList<>();
        for (Object r : given instanceof List ? (List<?>) given : List.of()) {
            Document ref = r instanceof Document
                    ? new Document("role", ((Document) r).get("role")).append("db", ((Document) r).getOrDefault("db", db))
                    : new Document("role", r).append("db", db);
            if (role((String) ref.get("db"), (String) ref.get("role")) == null) {
                throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + ref.get("role") + "@" + ref.get("db"));
            }
            refs.add(ref);
        }
        return refs;
    }

    /** The roles reached from refs through the roles they hold, each once. */
    @SuppressWarnings("unchecked")
    private Set<Document> inherited(List<Document> refs) {
        Set<Document> all = new LinkedHashSet<>();
        List<Document> todo = new ArrayList<>(refs);
        while (!todo.isEmpty()) {
            Document ref = todo.remove(0);
            Document role = role((String) ref.get("db"), (String) ref.get("role"));
            if (role != null && all.add(new Document("role", ref.get("role")).append("db", ref.get("db")))) {
                todo.addAll((List<Document>) role.get("roles"));
            }
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    private List<Document> privilegesOf(Set<Document> refs, List<Document> own) {
        List<Document> all = new ArrayList<>(own);
        for (Document ref : refs) {
            all.addAll((List<Document>) role((String) ref.get("db"), (String) ref.get("role")).get("privileges"));
        }
        return all;
    }

    /** The names a usersInfo or rolesInfo asks for: 1 for all of db, a name, a {user|role, db} or a list of them. */
    private static List<Document> named(String db, Object spec, String key) {
        List<Document> names = new ArrayList<>();
        for (Object s : spec instanceof List ? (List<?>) spec : List.of(spec)) {
            names.add(s instanceof Document ? new Document(key, ((Document) s).get(key)).append("db", ((Document) s).getOrDefault("db", db))
                    : new Document(key, s).append("db", db));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private List<Document> usersInfo(String db, Object spec, boolean privileges) {
        List<Document> found = new ArrayList<>();
        if (spec instanceof Number) {
            found.addAll(users.get(db).values());
        } else if (spec instanceof Document && Utils.isTrue(((Document) spec).get("forAllDBs"))) {
            users.values().forEach(m -> found.addAll(m.values()));
        } else {
            for (Document n : named(db, spec, "user")) {
                Map<String, Document> dbUsers = users.get(n.get("db"));
                if (dbUsers != null && dbUsers.containsKey(n.get("user"))) {
                    found.add(dbUsers.get(n.get("user")));
                }
            }
        }
        List<Document> answer = new ArrayList<>();
        for (Document user : found) {
            Document copy = new Document(user);
            if (privileges) {
                Set<Document> inherited = inherited((List<Document>) user.get("roles"));
                copy.append("inheritedRoles", new ArrayList<>(inherited)).append("inheritedPrivileges", privilegesOf(inherited, List.of()));
            }
            answer.add(copy);
        }
        return answer;
    }

    @SuppressWarnings("unchecked")
    private List<Document> rolesInfo(String db, Object spec, boolean showBuiltin, boolean privileges) {
        List<Document> found = new ArrayList<>();
        if (spec instanceof Number) {
            found.addAll(roles.get(db).values());
            if (showBuiltin) {
                BUILTIN.keySet().stream().map(r -> builtin(db, r)).filter(r -> r != null).forEach(found::add);
            }
        } else {
            for (Document n : named(db, spec, "role")) {
                Document role = role((String) n.get("db"), (String) n.get("role"));
                if (role != null) {
                    found.add(role);
                }
            }
        }
        List<Document> answer = new ArrayList<>();
        for (Document role : found) {
            Document copy = new Document(role);
            Set<Document> inherited = inherited((List<Document>) role.get("roles"));
            copy.append("inheritedRoles", new ArrayList<>(inherited));
            if (privileges) {
                copy.append("inheritedPrivileges", privilegesOf(inherited, (List<Document>) role.get("privileges")));
            } else {
                copy.remove("privileges");
            }
            answer.add(copy);
        }
        return answer;
    }
}
