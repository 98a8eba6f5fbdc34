package t3.utils.mongousers;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.RenameCallback;
import t3.utils.ResultHandler;
import t3.utils.mongo.CommandResults;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.UiExecutor;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import dbtool.utils.export.ExportFormat;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoTarget;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongousers.model.PermissionNode;
import t3.utils.mongousers.model.ResourceInfo;
import t3.utils.mongousers.model.RoleSource;
import t3.utils.parsing.JsonParseException;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * Reads and writes MongoDB users and roles through server commands and builds equivalent mongo
 * shell scripts. Async methods hand a work task and a completion task to AsyncTasks; the shared
 * result list or one-element holder array is the only channel between them, so both tasks must
 * receive the same instance.
 */
public class UserRoleManager {

  /**
   * Maps an action name to its description and the version range in which the server knows the
   * action. Filled once by the static initializer; stays empty if the CSV resource is missing, so
   * listBuiltinActions then returns nothing and lookupActionDescription returns "".
   */
  private static Map<String, RenameCallback<String, ServerVersion, ServerVersion>> privilegeActions;
  private static final String ROLES_KEY = "roles";
  private final JsonParser2 parser = new JsonParser2();

  static {
    // Runs at class load, so every instance shares the same action table.
    initialize();
  }

  /**
   * Initializes the static map "privilegeActions" by reading MongoDB actions
   * from the bundled CSV resource.
   */
  private static void initialize() {
    // Assigned before the resource lookup so the map is never null, even when loading fails and
    // the method returns early.
    privilegeActions = new HashMap<>();

    /*
     * Load the privilege actions CSV from resources. The file has the
     * following format: <action>,<add-version>-<remove-version>,<description>.
     */
    final InputStream is = UserRoleManager.class
            .getResourceAsStream("/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv");

    if (null == is) {
      Logger.error("Failed to access the list of available mongodb actions");

      return;
    }

    try {
      // The reader is never closed; the resource stream stays open for the life of the class.
      final BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

      br.lines().forEach(l -> {
        // A limit of 3 keeps any commas inside the description in the third field. For example,
        // "find,2.6-,Read documents, with filters" gives "find", "2.6-", "Read documents, with
        // filters".
        final String[] ll = l.split(",", 3);

        if (ll.length == 3) {
          final String actionName = ll[0];
          String addVersion = ll[1];
          String removeVersion = null;

          // Only the first '-' splits the range. "2.6-3.2" gives add "2.6" and remove "3.2";
          // "2.6-" gives add "2.6" and no removal. A value without '-' has no upper bound.
          if (addVersion.contains("-")) {
            final int pos = addVersion.indexOf("-");
            removeVersion = addVersion.substring(pos + 1);
            addVersion = addVersion.substring(0, pos);

            if (removeVersion.equals("")) {
              removeVersion = null;
            }
          }

          final String description = ll[2];

          final ServerVersion addServerVersion = ServerVersion.parse(addVersion,
                  null);
          final ServerVersion removeServerVersion = (removeVersion != null)
                  ? ServerVersion.parse(removeVersion, null) : null;

          // A duplicate action name in the file replaces the earlier entry, so the last line wins.
          privilegeActions.put(actionName,
                  new RenameCallback<>(description, addServerVersion,
                          removeServerVersion));
        } else {
          // Lines with fewer than three comma-separated fields, blank lines included, are skipped
          // with a warning.
          Logger.warn("Unexpected privilege line: " + l);
        }
      });
    } catch (final UnsupportedEncodingException e) {
      // Java specs say UTF-8 is always available.
    }
  }

  /**
   * Parses a document containing users and adds the users to the specified
   * target object.
   *
   * @param doc the document to parse
   * @param databaseName the database name for all users in doc
   * @param loadedPrivileges the object to which the users are added
   */
  public static void parseUsers(final Document doc, final String databaseName,
          final MongoTarget loadedPrivileges) {
    // Check, if document contains the key "users" at all.
    if (doc == null || !doc.containsKey("users")) {
      return;
    }

    // Each entry of "users" becomes one MongoUser. Every user gets databaseName, whatever "db" the
    // entry itself holds.
    for (final Document userdoc : doc.getList("users", Document.class)) {
      final String userName = userdoc.getString("user");
      final MongoUser user = new MongoUser(userName, databaseName);

      // parse the custom data
      final Document cd = userdoc.get("customData", Document.class);

      // customData may be missing from the document, in which case cd is null and goes to the
      // converter as null.
      user.setCustomData(DocumentConverter.toRootField(cd));

      // parse privileges
      final List<PermissionNode> inheritedPrivileges = parsePrivileges(
              userdoc.getList("inheritedPrivileges", Document.class));

      // parse roles of user
      final List<MongoRole> roles = parseRoles(
              userdoc.getList("roles", Document.class));

      // All roles of the user share the same list of the user's inherited privileges. The
      // privileges are not split per role.
      for (final MongoRole role : roles) {
        role.setInheritedPrivileges(inheritedPrivileges);
      }

      user.setRoles(roles);

      // parse inherited roles
      final List<MongoRole> inheritedRoles = parseRoles(
              userdoc.getList("inheritedRoles", Document.class));

      for (final MongoRole role : inheritedRoles) {
        role.setInheritedPrivileges(inheritedPrivileges);
      }

      // Inherited roles share that same privilege list too.
      inheritedRoles.forEach(user::addInheritedRole);

      // add user to loaded privileges
      loadedPrivileges.addUser(user);
    }
  }

  /**
   * Parses a command document containing current user information and adds
   * information to specified privileges.
   *
   * @param doc the document to parse
   * @param loadedPrivileges the object to which the user is added
   */
  public static void parseAuthInfo(final Document doc,
          final MongoTarget loadedPrivileges) {
    // Check, if document contains the key "authInfo" at all.
    if (doc == null || !doc.containsKey("authInfo")) {
      return;
    }

    // Stays null when authInfo has no "authenticatedUsers" key. If "authenticatedUserRoles" is
    // present in that case, the setRoles call below throws a NullPointerException.
    MongoUser user = null;

    final Document authInfo = doc.get("authInfo", Document.class);

    if (authInfo.containsKey("authenticatedUsers")) {
      final List<Document> users = authInfo.getList("authenticatedUsers", Document.class);
      // Returns without adding anything when no user is authenticated, even if roles are listed.
      if (users.isEmpty()) {
        return;
      }

      // Only the first authenticated user is taken; any others are ignored.
      final Document docUser = users.get(0);
      final String userName = docUser.getString("user");
      final String dbName = docUser.getString("db");

      user = new MongoUser(userName, dbName);
    }

    if (authInfo.containsKey("authenticatedUserRoles")) {
      final List<Document> roles = authInfo.getList("authenticatedUserRoles",
              Document.class);

      user.setRoles(parseRoles(roles));
    }

    if (user != null) {
      loadedPrivileges.addUser(user);
    }
  }

  /**
   * Parses a list of privilege documents and returns the corresponding
   * privileges as a list.
   *
   * @param inheritedPrivileges a list of privilege documents
   *
   * @return the corresponding collection of PermissionNode objects
   */
  public static List<PermissionNode> parsePrivileges(final List<Document> inheritedPrivileges) {
    final List<PermissionNode> privileges = new ArrayList<>();

    // null and empty input both give a new, empty, mutable list.
    if (inheritedPrivileges == null || inheritedPrivileges.isEmpty()) {
      return privileges;
    }

    // read each entry and add to list
    for (final Document doc : inheritedPrivileges) {
      // The resource and actions are assumed present; a privilege without them throws a
      // NullPointerException. The db and collection strings pass to ResourceInfo.of as found, so
      // they can be null. Unlike parseResource, this does not check for cluster or anyResource.
      final Document resource = doc.get("resource", Document.class);

      final String db = resource.getString("db");
      final String collection = resource.getString("collection");
      final List<String> actionStrings = doc.getList("actions", String.class);
      final List<ActionInfo> actions = new ArrayList<>();

      for (final String action : actionStrings) {
        // Actions are created here without descriptions, unlike in parsePrivilege.
        actions.add(new ActionInfo(action));
      }

      final ResourceInfo resourceInfo = ResourceInfo.of(db, collection);
      final PermissionNode node = new PermissionNode(resourceInfo);

      node.setActions(actions);

      privileges.add(node);
    }

    return privileges;
  }

  /**
   * Parses a list of role documents and returns the list of role objects.
   *
   * @param roles the list of role documents
   * @return a list of roles
   */
  private static List<MongoRole> parseRoles(final List<Document> roles) {
    final List<MongoRole> result = new ArrayList<>();

    // null and empty input both give a new, empty, mutable list.
    if (roles == null || roles.isEmpty()) {
      return result;
    }

    for (final Document docRole : roles) {
      final String roleName = docRole.getString("role");
      final String roleDb = docRole.getString("db");

      result.add(new MongoRole(roleName, roleDb));
    }

    return result;
  }

  /**
   * Asynchronously lists the roles of the specified database and passes the
   * result to the callback.
   *
   * @param c a valid not-{@code null} connection to the MongoDB database
   * @param dbSelected the database from which to list the roles
   * @param requestEffectivePrivileges flag, whether built-in roles are included
   * @param groupByDatabase flag, whether the privileges of the roles are
   * included
   * @param g the function handed to the completion task
   * @param callback the callback that is invoked with the result
   */
  public void listRolesAsync(final Connection2 c, final String dbSelected,
          final boolean requestEffectivePrivileges,
          final boolean groupByDatabase,
          final Function<MongoRole, List<String>> g,
          final Consumer<List<MongoRole>> callback) {
    // The list is filled by ListRolesTask and then read by ListMapTask. The null executor argument
    // differs from the other async methods, which pass a UiExecutor.
    final ArrayList<MongoRole> result = new ArrayList<>();

    AsyncTasks.startTask(
            new ListRolesTask(
                    this, c, dbSelected, requestEffectivePrivileges, groupByDatabase,
                    result),
            null,
            new ListMapTask(
                    this, callback, g, result));
  }

  /**
   * Parses a single role info document and returns the role object that
   * corresponds to the role info document.
   *
   * @param roleInfo the role info data in BSON
   *
   * @return a role object representing the role info document from the server
   */
  private MongoRole parseRole(final Document roleInfo) {
    final MongoRole result = new MongoRole();

    result.setName(roleInfo.getString("role"));
    result.setDatabase(roleInfo.getString("db"));

    // The source is left unset when the server omits "isBuiltin".
    if (roleInfo.containsKey("isBuiltin")) {
      if (roleInfo.getBoolean("isBuiltin")) {
        result.setSource(RoleSource.BUILTIN);
      } else {
        result.setSource(RoleSource.USER);
      }
    }

    return result;
  }

  /**
   * Parses a resource document and returns the corresponding resource info
   * object.
   *
   * @param resource the resource documents to parse
   *
   * @return a new resource info object containing the information from the
   * resource document
   */
  private ResourceInfo parseResource(final Document resource) {
    ResourceInfo result;

    // A cluster flag takes precedence over anyResource; otherwise db and collection are used. A
    // missing db or collection becomes "", never null.
    if (resource.getBoolean("cluster", false)) {
      result = ResourceInfo.cluster();
    } else if (resource.getBoolean("anyResource", false)) {
      result = ResourceInfo.anyResource();
    } else {
      final String db = Strings.nullToEmpty(resource.getString("db"));
      final String collection = Strings.nullToEmpty(resource.getString("collection"));

      result = ResourceInfo.of(db, collection);
    }

    return result;
  }

  /**
   * Parses a complete privilege info document and returns the corresponding
   * permission node object.
   *
   * @param privilige the privilege document to parse
   *
   * @return a new permission node object based on the privilege document
   */
  private PermissionNode parsePrivilege(final Document privilige) {
    final PermissionNode result = new PermissionNode();

    // Resource and actions must both be present; a missing one throws a NullPointerException.
    result.setResource(parseResource(privilige.get("resource",
            Document.class)));

    final List<String> actions = privilige.getList("actions", String.class);

    for (final String a : actions) {
      final ActionInfo action = new ActionInfo(a);

      // Gets "" for actions that are not in the CSV table.
      action.setDescription(lookupActionDescription(a));

      result.getActions().add(action);
    }

    return result;
  }

  /**
   * Parses a minimal role document for composite (dependency) denoting a
   * reference to a another role.
   *
   * @param docRoleRef the document to parse
   *
   * @return a new mongodb role object containing only the basic information of
   * the referenced role
   */
  private MongoRole parseRoleReference(final Document docRoleRef) {
    final MongoRole result = new MongoRole();

    // A missing name or database becomes "", so later role references never hold null.
    result.setName(Strings.nullToEmpty(docRoleRef.getString("role")));
    result.setDatabase(Strings.nullToEmpty(docRoleRef.getString("db")));

    return result;
  }

  /**
   * Retrieves all roles for the specified database. Returns an empty list, if
   * the database does not exist on the server.
   *
   * @param c the not-null connection
   * @param db the database from which to fetch the roles
   * @param effectivePrivileges flag, whether built-in roles are included
   * @param groupByDatabase flag, whether the privileges of the roles are
   * included
   *
   * @return the roles of the database
   */
  public ArrayList<MongoRole> listRoles(final Connection2 c, final String db,
          final boolean effectivePrivileges,
          final boolean groupByDatabase) {
    // Returns an empty list when the database does not exist, without sending the command.
    if (!c.getDatabaseNames().contains(db)) {
      return new ArrayList<>();
    }

    // rolesInfo: 1 asks for all roles of the database. showBuiltinRoles takes effectivePrivileges,
    // and showPrivileges takes groupByDatabase.
    final Document roleInfoCmd = new Document("rolesInfo", 1)
            .append("showBuiltinRoles", effectivePrivileges)
            .append("showPrivileges", groupByDatabase);

    final MongoDatabase md = c.getDatabase(db);
    // The command is read on the primary, so it reflects current role data.
    final Document roleInfo = md.runCommand(roleInfoCmd,
            ReadPreference.primary());

    // A failed command throws with the server reply as the message.
    if (!CommandResults.isOk(roleInfo)) {
      throw new IllegalArgumentException(roleInfo.toJson());
    }

    final List<Document> docRoles = roleInfo.getList("roles", Document.class);

    // Here a missing "roles" array is an error. collectRoles only logs and returns in the same
    // case.
    if (docRoles == null) {
      Logger.warn("Failed to retrieve role information.");
      throw new RuntimeException("Failed to retrieve role information.");
    }

    final ArrayList<MongoRole> roles = new ArrayList<>();

    for (final Document docRole : docRoles) {
      final MongoRole role = parseRole(docRole);
      final List<Document> docPrivs = docRole.getList("privileges", Document.class);

      if (docPrivs != null) {
        for (final Document docPriv : docPrivs) {
          final PermissionNode node = parsePrivilege(docPriv);

          role.getPrivileges().add(node);
        }
      }

      final List<Document> docInhPrivs = docRole.getList("inheritedPrivileges", Document.class);

      if (docInhPrivs != null) {
        for (final Document docPriv : docInhPrivs) {
          final PermissionNode node = parsePrivilege(docPriv);

          role.getInheritedPrivileges().add(node);
        }
      }

      final List<Document> docRoles1 = docRole.getList("roles", Document.class);

      if (docRoles1 != null) {
        for (final Document docRole1 : docRoles1) {
          final MongoRole roleRef = parseRoleReference(docRole1);

          role.getRoles().add(roleRef);
        }
      }

      final List<Document> docInhRoles = docRole.getList("inheritedRoles", Document.class);

      if (docInhRoles != null) {
        for (final Document docRole1 : docInhRoles) {
          final MongoRole roleRef = parseRoleReference(docRole1);

          role.getInheritedRoles().add(roleRef);
        }
      }

      roles.add(role);
    }

    return roles;
  }

  /**
   * Collects all roles from within the specified database and stores them in
   * the specified target list. both input parameters are required to be not
   * null.
   *
   * @param c the not-null connection
   * @param db the database from which to fetch the roles
   * @param effectivePrivileges flag, whether built-in roles are included
   * @param groupByDatabase flag, whether the privileges of the roles are
   * included
   * @param result the output list
   */
  private void collectRoles(final Connection2 c, final String db,
          final boolean effectivePrivileges,
          final boolean groupByDatabase,
          final ArrayList<MongoRole> result) {
    // The same rolesInfo command as listRoles, but it does not check that the database exists
    // first.
    final Document roleInfoCmd = new Document("rolesInfo", 1)
            .append("showBuiltinRoles", effectivePrivileges)
            .append("showPrivileges", groupByDatabase);

    final MongoDatabase md = c.getDatabase(db);
    final Document roleInfo = md.runCommand(roleInfoCmd,
            ReadPreference.primary());

    if (!CommandResults.isOk(roleInfo)) {
      throw new IllegalArgumentException(roleInfo.toJson());
    }

    final List<Document> docRoles = roleInfo.getList("roles", Document.class);

    // A missing "roles" array leaves result as it was and only logs a warning; nothing is thrown.
    if (docRoles == null) {
      Logger.warn("Failed to retrieve role information.");
      return;
    }

    for (final Document docRole : docRoles) {
      final MongoRole role = parseRole(docRole);
      final List<Document> docPrivs = docRole.getList("privileges", Document.class);

      if (docPrivs != null) {
        for (final Document docPriv : docPrivs) {
          final PermissionNode node = parsePrivilege(docPriv);

          role.getPrivileges().add(node);
        }
      }

      final List<Document> docInhPrivs = docRole.getList("inheritedPrivileges", Document.class);

      if (docInhPrivs != null) {
        for (final Document docPriv : docInhPrivs) {
          final PermissionNode node = parsePrivilege(docPriv);

          role.getInheritedPrivileges().add(node);
        }
      }

      final List<Document> docRoles1 = docRole.getList("roles", Document.class);

      if (docRoles1 != null) {
        for (final Document docRole1 : docRoles1) {
          final MongoRole roleRef = parseRoleReference(docRole1);

          role.getRoles().add(roleRef);
        }
      }

      final List<Document> docInhRoles = docRole.getList("inheritedRoles", Document.class);

      if (docInhRoles != null) {
        for (final Document docRole1 : docInhRoles) {
          final MongoRole roleRef = parseRoleReference(docRole1);

          role.getInheritedRoles().add(roleRef);
        }
      }

      // Roles are appended to the caller's list, so existing entries are kept and duplicates are
      // possible.
      result.add(role);
    }
  }

  /**
   * Asynchronously loads the users of the specified database and passes the
   * result to a callback function.
   *
   * @param c the connection to load the users from
   * @param db the database name
   * @param g the function handed to the completion task
   * @param callback the callback function to invoke when the async task
   * finished
   * @param r the UI executor
   */
  public void loadRolesAndPrivileges(final Connection2 c, final String db,
          final Function<MongoTarget, List<String>> g,
          final Consumer<List<MongoTarget>> callback,
          final UiExecutor r) {
    // RestoreJob fills this object, and ObjectTransformTask reads it once the job finishes.
    final MongoTarget result = new MongoTarget();

    AsyncTasks.startTask(
            new RestoreJob(
                    this, c, db, result),
            r,
            new ObjectTransformTask(
                    this, callback, g, result));
  }

  /**
   * The users of the database, as {@link #getUsers(Connection2, String)} reads them; the database
   * menu asks under this name whether a database has users before it is dropped.
   */
  public List<MongoUser> listUsers(final Connection2 c, final String db) {
    return getUsers(c, db);
  }

  /**
   * Loads the users for the given connection and returns them as a list.
   *
   * @param c a valid not-{@code null} connection to the MongoDB server
   * @param db the database to load the users for
   * @return a possibly empty list of users
   */
  public List<MongoUser> getUsers(final Connection2 c, final String db) {
    // Runs on the common ForkJoin pool but blocks the calling thread in join(). Any exception
    // comes back wrapped in a CompletionException.
    final MongoTarget result = CompletableFuture.supplyAsync(() -> {
      final MongoTarget loadedPrivileges = new MongoTarget();

      loadUsers(c, db, loadedPrivileges);

      return loadedPrivileges;
    }).join();

    return result.getUsers();
  }

  /**
   * Loads all users from the specified database into the loaded privileges
   * object and copies the source of each user role from the roles of the
   * referenced databases.
   *
   * @param c the not-{@code null} connection to the MongoDB database
   * @param db the name of the database to load the users from
   * @param loadedPrivileges the loaded privileges object to which the users are
   * added up
   */
  void loadUsers(final Connection2 c, final String db,
          final MongoTarget loadedPrivileges) {
    loadUsersInfo(c.getDatabase(db), loadedPrivileges);

    // Each distinct database named by a user's direct roles is queried once. Inherited roles are
    // not included.
    final List<String> targetDatabases = loadedPrivileges.getUsers()
            .stream()
            .flatMap(s -> s.getRoles().stream())
            .map(MongoRole::getDatabase)
            .distinct()
            .collect(Collectors.toList());
    final Map<Pair<String, String>, MongoRole> roles = new HashMap<>();

    // read in all target databases
    for (final String targetDb : targetDatabases) {
      try {
        final ArrayList<MongoRole> targetRoles = new ArrayList<>();

        // Built-in roles are requested, so built-in roles also get their source, and privileges
        // are not requested.
        collectRoles(c, targetDb, true, false, targetRoles);

        for (final MongoRole role : targetRoles) {
          // The key is the (database, name) pair, because role names are only unique within one
          // database.
          roles.put(new Pair<>(role.getDatabase(), role.getName()), role);
        }
      } catch (final Exception e) {
        // If one database fails, its roles simply keep an unknown source; loading the other
        // databases goes on.
        Logger.debug(e);
      }
    }

    for (final MongoUser user : loadedPrivileges.getUsers()) {
      final List<MongoRole> userRoles = user.getRoles();

      for (final MongoRole userRole : userRoles) {
        final MongoRole r = roles.get(new Pair<>(userRole.getDatabase(),
                userRole.getName()));

        // User roles that match no fetched role keep their source unset.
        if (r != null) {
          userRole.setSource(r.getSource());
        }
      }
    }
  }

  /**
   * Reads the users associated with the specified database and adds them to
   * the specified target object.
   *
   * @param md the database from which to read the user information
   * @param loadedPrivileges the mongo target object to add the users to
   */
  private void loadUsersInfo(final MongoDatabase md, final MongoTarget loadedPrivileges) {
    final Document usersInfo = md.runCommand(new Document("usersInfo", 1), ReadPreference.primary());

    if (!CommandResults.isOk(usersInfo)) {
      throw new IllegalArgumentException(usersInfo.toJson());
    }

    // The name of the queried database is recorded as the database of every user.
    parseUsers(usersInfo, md.getName(), loadedPrivileges);
  }

  /**
   * Creates a script for adding a new user to the database.
   *
   * @param dbName the database the user will be added to
   * @param user the user to create
   *
   * @return the JavaScript snippet
   */
  public String createUserScript(final String dbName, final MongoUser user) {
    return buildUserScript(dbName, user, true);
  }

  /**
   * Formats a script for creating the specified user. The query can by setting
   * the flag {@code addUse} be made more explicit.
   *
   * @param dbName the database name containing the user
   * @param user the user description to use while generating the script
   * @param addUse {@code false}, if the use statement should be omitted,
   * {@code true}, otherwise
   *
   * @return a user script string that can be either passed to the mongo shell
   * or use to run the corresponding "runCommand" commands
   */
  private String buildUserScript(final String dbName, final MongoUser user,
          final boolean addUse) {
    final StringBuilder script = new StringBuilder();

    // The "use" line is left out when the script is added to one that already switched database,
    // as renameUserScript does.
    if (addUse) {
      script
              .append("use ")
              .append(dbName)
              .append('\n');
    }

    script.append(wrapRunCommand(buildCreateUserCommand(user)));

    return script.toString();
  }

  /**
   * Wrap document into call of {@code db.runCommand} for shell scripts.
   *
   * @param doc the document command to wrap
   *
   * @return the wrapping string containing the runCommand call
   */
  private String wrapRunCommand(final DocumentField doc) {
    final StringBuilder sb = new StringBuilder();

    sb.append("db.runCommand(");
    // The command document is serialized in the default format inside db.runCommand( ... );.
    sb.append(new DocumentSerializer().useDefaultFormat().serialize(doc)
            .text);
    sb.append(");");

    return sb.toString();
  }

  /**
   * Formats a script for updating or renaming the specified user. Note that
   * MongoDB doesn't support renaming a user. Therefore the script will first
   * delete the user and then re-add it again under the new name.
   *
   * @param dbName the database name containing the user
   * @param user the user with its new properties
   * @param oldUserName the user's old user name
   *
   * @return a user script string that can be either passed to the mongo shell
   * or use to run the corresponding "runCommand" commands
   */
  public String renameUserScript(final String dbName, final MongoUser user,
          final String oldUserName) {
    final StringBuilder script = new StringBuilder()
            .append("use ")
            .append(dbName)
            .append('\n');

    // The same name gives one updateUser command; a new name gives dropUser followed by
    // createUser. The second case is not atomic: if the create fails, the old user is already
    // gone.
    if (user.getName().equals(oldUserName)) {
      script.append(wrapRunCommand(buildUpdateUserCommand(user)));
    } else {
      script.append('\n')
              .append("// MongoDB doesn't support changing a user's name.\n")
              .append("// We therefore need to first delete the old user\n")
              .append("// and then add the user again under the new name.\n")
              .append('\n')
              .append("// 1. Remove user with old name\n")
              .append(wrapRunCommand(buildDropUserCommand(oldUserName)))
              .append("\n\n")
              .append("// 2. Now add the user again with the new name\n")
              .append(buildUserScript(dbName, user, false));
    }

    return script.toString();
  }

  /**
   * Asynchronously adds a new user to the database.
   *
   * @param c the connection to a server
   * @param db the database name to which to add the user
   * @param user the user to add
   * @param g the function handed to the completion task
   * @param callback the callback function
   * @param r the UI executor
   */
  public void createUserAsync(final Connection2 c, final String db,
          final MongoUser user, final Function<MongoUser, List<String>> g,
          final Consumer<List<MongoUser>> callback, final UiExecutor r) {
    // The work task creates the user, and the completion task reports the same user object.
    AsyncTasks.startTask(
            new ScopedPropertyStore(
                    this, c, db, user),
            r,
            new UserTransformTask(
                    this, callback, g, user));
  }

  /**
   * Adds a new user to the specified database.
   *
   * @param c a valid not-{@code null} connection to the MongoDB server
   * @param db the database to which to add a new user
   * @param user the user to add
   */
  public void createUser(final Connection2 c, final String db, final MongoUser user) {
    createUserOnServer(c.getDatabase(db), user);
  }

  /**
   * Updates an existing user in the database. The user is searched for by the
   * user name. If the server command fails, an exception is thrown.
   *
   * @param c a valid not-{@code null} connection to the MongoDB server
   * @param db the database containing the user
   * @param user the user to update
   */
  public void updateUser(final Connection2 c, final String db, final MongoUser user) {
    updateUserOnServer(c.getDatabase(db), user);
  }

  /**
   * Creates a user creation command document, that is suitable for creating the
   * user.
   *
   * @param user the user for which to create the command
   *
   * @return the resulting document (called by mongodb db.runCommand()
   */
  private DocumentField buildCreateUserCommand(final MongoUser user) {
    final DocumentField result = new DocumentField();

    // The command name must be the first field of the document, so createUser is appended before
    // the other fields.
    result.append(new DocumentField2("createUser", FieldType.STRING,
            user.getName()));
    fillUserCommand(result, user);

    return result;
  }

  /**
   * Copies the fields of the specified document into a new field list.
   *
   * @param doc the document to copy
   *
   * @return a new field list containing the fields of the document
   */
  private FieldList buildUserEntry(final DocumentField doc) {
    final FieldList result = new FieldList(doc.getName());

    // Fields are added by reference, in the same order; they are not copied.
    for (final DocumentField2 d : doc.getFields(false)) {
      result.append(d);
    }

    return result;
  }

  /**
   * Adds a new user to the specified database.
   *
   * @param md the database to which to add the user
   * @param user the user to add to the database
   */
  private void createUserOnServer(final MongoDatabase md, final MongoUser user) {
    Logger.debug("adding user " + user.getName());

    final Document cmd = DocumentConverter.toDocument(buildCreateUserCommand(
            user));
    // Runs on the primary; a failed reply becomes an IllegalArgumentException holding the server's
    // JSON.
    final Document result = md.runCommand(cmd, ReadPreference.primary());

    if (!CommandResults.isOk(result)) {
      throw new IllegalArgumentException(result.toJson());
    }
  }

  /**
   * Asynchronously renames a user in the database.
   *
   * @param c connection to the server
   * @param db database name
   * @param user the user with the new user name
   * @param oldUserName the user's old user name
   * @param g the function handed to the completion task
   * @param callback the callback routine
   * @param r the UI executor
   */
  public void renameUserAsync(final Connection2 c, final String db,
          final MongoUser user, final String oldUserName,
          final Function<MongoUser, List<String>> g,
          final Consumer<List<MongoUser>> callback,
          final UiExecutor r) {
    AsyncTasks.startTask(
            new RenameUserTask(
                    this, c, db, user, oldUserName),
            r,
            new UserLookupTask(
                    this, callback, g, user));
  }

  /**
   * Creates a user update command document, that is suitable for actually
   * updating the user.
   *
   * @param user the user for which to create the command
   *
   * @return the resulting document (called by mongodb db.runCommand()
   */
  private DocumentField buildUpdateUserCommand(final MongoUser user) {
    final DocumentField result = new DocumentField();

    // updateUser must stay the first field, as the server reads the command name from the first
    // key.
    result.append(new DocumentField2("updateUser", FieldType.STRING,
            user.getName()));
    fillUserCommand(result, user);

    return result;
  }

  /**
   * Fills in the command with the common elements of a user command, such as
   * password, custom data and roles.
   *
   * @param command the command to fill with the default parameters
   * @param user the user from which to fill them
   */
  private void fillUserCommand(final DocumentField command,
          final MongoUser user) {
    // The password is omitted when it is null or empty, so an update then leaves the stored
    // password unchanged.
    if (!Strings.isNullOrEmpty(user.getPassword())) {
      command.append(new DocumentField2("pwd", FieldType.STRING, user.getPassword()));
    }

    // Assumes custom data is not null; buildUserEntry reads its fields directly. An empty
    // customData is still sent, and it replaces any stored data.
    final FieldList customData = buildUserEntry(user.getCustomData());
    customData.setName("customData");

    command.append(customData);
    // The full role list is always sent, so updateUser replaces the user's roles rather than
    // adding to them.
    command.append(buildRolesDocument(user.getRoles()));
  }

  /**
   * Updates a user in the specified database.
   *
   * @param md the database containing the user
   * @param user the user to update
   */
  private void updateUserOnServer(final MongoDatabase md, final MongoUser user) {
    Logger.debug("Updating user " + user.getName());

    final Document cmd = DocumentConverter.toDocument(buildUpdateUserCommand(
            user));
    final Document result = md.runCommand(cmd, ReadPreference.primary());

    if (!CommandResults.isOk(result)) {
      throw new IllegalArgumentException(result.toJson());
    }
  }

  /**
   * Asynchronously removes the users from the server.
   *
   * @param c the not-{@code null} connection to the mongodb server
   * @param db the database from which to remove the users
   * @param users the users to remove
   * @param g the consumer handed to the completion task
   * @param callback the result handler handed to the completion task
   * @param r the UI executor
   */
  public void dropUsers(final Connection2 c, final String db,
          final List<MongoUser> users, final Consumer<List<MongoUser>> g,
          final ResultHandler callback,
          final UiExecutor r) {
    // The work task appends each dropped user here. currentUser holds the user being processed, so
    // the completion task can report where it stopped.
    final ArrayList<MongoUser> dropped = new ArrayList<>();
    final MongoUser[] currentUser = {null};

    AsyncTasks.startTask(
            new UserDatabaseTask(
                    this, c, db, users, currentUser, dropped),
            r,
            new UserCompleteTask(
                    this, callback, dropped, currentUser, g));
  }

  /**
   * Generates a drop user command document for the specified user name.
   *
   * @param userName the user name to remove from the server
   *
   * @return the new drop user document
   */
  private DocumentField buildDropUserCommand(final String userName) {
    final DocumentField result = new DocumentField();

    result.append(new DocumentField2("dropUser", FieldType.STRING, userName));

    return result;
  }

  /**
   * Drops the specified user from the server.
   *
   * @param md the database to drop the user from
   * @param userName the user name to drop
   */
  final void dropUserOnServer(final MongoDatabase md, final String userName) {
    Logger.debug("dropping user " + userName);

    final Document cmd = DocumentConverter.toDocument(buildDropUserCommand(
            userName));
    final Document result = md.runCommand(cmd, ReadPreference.primary());

    if (!CommandResults.isOk(result)) {
      throw new IllegalArgumentException(result.toJson());
    }
  }

  /**
   * Asynchronously applies the new role configuration to the specified users.
   *
   * @param c the not-null connection to the mongodb server
   * @param users the users to sync with the new role configuration
   * @param newRoles the new role configurations for the provided users
   * @param g the consumer handed to the completion task
   * @param callback the result handler handed to the completion task
   * @param r the UI executor
   */
  public void syncUsersAsync(final Connection2 c, final List<MongoUser> users,
          final List<MongoRole> newRoles,
          final Consumer<List<MongoUser>> g,
          final ResultHandler callback,
          final UiExecutor r) {
    // The work task records each (user, role) pair it grants in added. The user array holds the
    // user in progress.
    final ArrayList<MongoUser> added = new ArrayList<>();
    final MongoUser[] user = {null};

    AsyncTasks.startTask(
            new GrantRolesTask(
                    this, users, c, user,
                    newRoles, added),
            r,
            new UserRoleSetTask(
                    this, added, newRoles, callback, user, g));
  }

  /**
   * Asynchronously updates the specified users with the new sets of roles.
   *
   * @param c the not-{@code null} connection to the mongodb server
   * @param userRoles the users mapped to their roles
   * @param g the consumer handed to the completion task
   * @param callback the result handler handed to the completion task
   * @param r the UI executor
   */
  public void updateUsersFromMapAsync(final Connection2 c, final Map<MongoUser, List<MongoRole>> userRoles,
          final Consumer<List<MongoUser>> g,
          final ResultHandler callback,
          final UiExecutor r) {
    // The task records the (user, role) pairs it handled, and currentUser marks the user in
    // progress when a failure happens.
    final ArrayList<MongoUser> roles = new ArrayList<>();
    final MongoUser[] currentUser = {null};

    AsyncTasks.startTask(
            new RevokeRolesTask(
                    this, userRoles, c, currentUser, roles),
            r,
            new UserRoleAssignTask(
                    this, roles, userRoles, callback, currentUser, g));
  }

  /**
   * Formats the custom data document of the specified user, and returns a
   * multi-line representation of the document.
   *
   * @param user the user for which to format the document
   *
   * @return the string representation of the custom data document
   */
  public String formatCustomData(final MongoUser user) {
    if (user.getCustomData() == null) {
      // A null custom data prints as an empty two-line object, matching the multi-line format.
      return "{\n}";
    }

    return new DocumentSerializer().serialize(user.getCustomData());
  }

  /**
   * Loads more information about a role.
   *
   * @param c the not-null connection to the mongodb server
   * @param role the role to resolve
   * @param effective a flag handed to the loading task
   * @param groupFun the consumer handed to the completion task
   * @param callback a callback method on complete
   * @param r the UI executor
   */
  public void listRoleInfoAsync(final Connection2 c, final MongoRole role,
          final boolean effective, final Consumer<MongoRole> groupFun,
          final BiConsumer<List<MongoRole>, Throwable> callback,
          final UiExecutor r) {
    final ArrayList<MongoRole> roles = new ArrayList<>();

    AsyncTasks.startTask(
            new ListRoleInfoTask(
                    this, effective, c, role, roles),
            r,
            new ListCallbackTask(
                    this, callback, roles, groupFun));
  }

  /**
   * Returns the list of actions that are predefined by the MongoDB server. The
   * result list will contain all actions that are compatible with the target
   * version of MongoDB.
   *
   * @param c the not-{@code null} connection to the MongoDB server
   *
   * @return the list of actions defined by the MongoDB server
   */
  public List<ActionInfo> listBuiltinActions(final Connection2 c) {
    final List<ActionInfo> actions;

    // Servers older than 2.6 get an empty list, whatever the CSV holds.
    if (c.isVersionAtLeast(ServerVersion.of(2, 6, 0))) {
      actions = new ArrayList<>(privilegeActions.size());

      for (final Map.Entry<String, RenameCallback<String, ServerVersion, ServerVersion>> e : privilegeActions
              .entrySet()) {
        final ServerVersion lowVersionBound = e.getValue().minVersion;
        // upper bound is excluded
        final ServerVersion upVersionBound = e.getValue().maxVersion;

        // The range is half open: the action is included when minVersion <= server version <
        // maxVersion. For example, add 2.6 and remove 3.2 includes 3.0 but excludes 3.2. A null
        // maxVersion means the action was never removed.
        if (c.isVersionAtLeast(lowVersionBound) && (upVersionBound == null
                || !upVersionBound.isAtMost(c.getServerVersion()))) {
          // The order follows HashMap iteration and is not sorted.
          actions.add(new ActionInfo(e.getKey(), e.getValue().description));
        }
      }
    } else {
      actions = new ArrayList<>();
    }

    return actions;
  }

  /**
   * Returns the description for the specified action name.
   *
   * @param actionName the name of the mongo db action to resolve
   *
   * @return the description for the specified action name or the empty string
   */
  private String lookupActionDescription(final String actionName) {
    final String defaultDescription = "";

    if (privilegeActions.get(actionName) == null) {
      return defaultDescription;
    }

    final String description = privilegeActions.get(actionName).description;

    if (description == null) {
      return defaultDescription;
    }

    return description;
  }

  /**
   * Generates a createRole command from the specified role.
   *
   * @param role the role to convert
   *
   * @return the corresponding document
   */
  private DocumentField buildCreateRoleCommand(final MongoRole role) {
    final DocumentField result = new DocumentField();

    // createRole must stay the first field; privileges and roles follow.
    result.append(new DocumentField2("createRole", FieldType.STRING,
            role.getName()));

    fillRoleCommand(result, role);

    return result;
  }

  /**
   * Asynchronously creates a new role on the server and then executes the
   * callback.
   *
   * @param c the not-{@code null} connection to the mongodb server
   * @param role the role to create
   * @param g the consumer handed to the completion task
   * @param callback the callback called when the async task finished
   * @param r the UI executor
   */
  public void createRoleAsync(final Connection2 c, final MongoRole role,
          final Consumer<MongoRole> g,
          final BiConsumer<List<MongoRole>, Throwable> callback,
          final UiExecutor r) {
    AsyncTasks.startTask(
            new StageNode(
                    this, c, role),
            r,
            new RoleNotifyTask(
                    this, callback, role, g));
  }

  /**
   * Creates the specified role in mongodb and returns it.
   *
   * @param c the not-{@code null} connection to the mongodb server
   * @param role the role to create
   *
   * @return the specified role
   *
   * @throws Exception thrown, if the server command fails
   */
  public MongoRole grantRole(final Connection2 c, final MongoRole role) throws Exception {
    // The role database must already exist; otherwise this throws before any command is sent.
    if (!c.getDatabaseNames().contains(role.getDatabase())) {
      throw new RuntimeException("Role \"" +
              role.getName() +
              "\" cannot be assigned, " +
              "since it belongs to the database \"" +
              role.getDatabase() + "\", which does not exist on the target server."
      );
    }

    final DocumentField createRoleCmd = buildCreateRoleCommand(role);
    final Document createStatus = c.getDatabase(
            role.getDatabase())
            .runCommand(DocumentConverter.toDocument(
                            createRoleCmd), ReadPreference.primary());

    // Throws a checked Exception here, unlike the user methods, which throw
    // IllegalArgumentException.
    if (!CommandResults.isOk(createStatus)) {
      throw new Exception(createStatus.toJson());
    }

    return role;
  }

  /**
   * Creates a script for adding a certain role to the database.
   *
   * @param dbName the database to which to add the role
   * @param role the role to add to the database
   *
   * @return the corresponding script
   */
  public String createRoleScript(final String dbName, final MongoRole role) {
    final StringBuilder script = new StringBuilder()
            .append("use ")
            .append(dbName)
            .append('\n');

    script.append(wrapRunCommand(buildCreateRoleCommand(role)));

    return script.toString();
  }

  /**
   * Generates an update role command from the specified role.
   *
   * @param role the role to update
   *
   * @return the corresponding document
   */
  private DocumentField buildUpdateRoleCommand(final MongoRole role) {
    final DocumentField result = new DocumentField();

    result.append(new DocumentField2("updateRole", FieldType.STRING,
            role.getName()));
    fillRoleCommand(result, role);

    return result;
  }

  /**
   * Asynchronously updates an existing role on the server and then executes
   * the callback.
   *
   * @param c the not-{@code null} mongodb server connection
   * @param role the role to update
   * @param g the consumer handed to the completion task
   * @param callback the callback to invoke once the task finished
   * @param r the UI executor
   */
  public void updateRoleAsync(final Connection2 c, final MongoRole role,
          final Consumer<MongoRole> g,
          final BiConsumer<List<MongoRole>, Throwable> callback,
          final UiExecutor r) {
    AsyncTasks.startTask(
            new ConnectionPanel(
                    this, c, role),
            r,
            new RoleCompleteTask(
                    this, callback, role, g));
  }

  /**
   * Creates a script for updating a certain role in the database.
   *
   * @param dbName the database containing the role
   * @param role the role to update
   *
   * @return the corresponding script
   */
  public String updateRoleScript(final String dbName, final MongoRole role) {
    final StringBuilder script = new StringBuilder()
            .append("use ")
            .append(dbName)
            .append('\n');

    script.append(wrapRunCommand(buildUpdateRoleCommand(role)));

    return script.toString();
  }

  /**
   * Generates a resource node from the given resource info.
   *
   * @param resource the resource info for which to generate the document
   *
   * @return the corresponding document
   */
  private FieldList buildResourceDocument(final ResourceInfo resource) {
    final FieldList result = new FieldList("resource");

    // Mirrors parseResource: cluster first, then anyResource, otherwise db and collection. Both
    // strings are written even when empty, which for a db-level resource means every collection.
    if (resource.isCluster()) {
      result.append(new DocumentField2("cluster", FieldType.BOOLEAN, true));
    } else if (resource.isAnyResource()) {
      result.append(new DocumentField2("anyResource", FieldType.BOOLEAN, true));
    } else {
      result.append(new DocumentField2("db", FieldType.STRING, resource
              .getDatabase()));

      result.append(new DocumentField2("collection", FieldType.STRING,
              resource.getCollection()));
    }

    return result;
  }

  /**
   * Builds a representation of the specified list of actions as a valid field
   * entry.
   *
   * @param actions the list of actions to convert
   *
   * @return the corresponding document
   */
  private ArrayField buildActionsDocument(final List<ActionInfo> actions) {
    final ArrayField result = new ArrayField("actions");

    for (int i = 0; i < actions.size(); i++) {
      final ActionInfo action = actions.get(i);

      // Array elements are named by their index, "0", "1" and so on, in the order of the list.
      result.addElement(new DocumentField2(Integer.toString(i),
              FieldType.STRING,
              action.getName()));
    }

    return result;
  }

  /**
   * Fills in properties from the specified role into the role command.
   *
   * @param command the role command to fill
   * @param role the role to get the settings from
   */
  private void fillRoleCommand(final DocumentField command,
          final MongoRole role) {
    // Privileges and roles are always written, even when empty; updateRole then replaces both
    // lists completely.
    command.append(buildPrivilegesDocument(role.getPrivileges()));
    command.append(buildRolesDocument(role.getRoles()));
  }

  /**
   * Generates the privileges document entry for creation of a privileges parent
   * document.
   *
   * @param privileges the list of privileges
   *
   * @return the corresponding field entry
   */
  private ArrayField buildPrivilegesDocument(final List<PermissionNode> privileges) {
    final ArrayField result = new ArrayField("privileges");

    privileges.forEach((child) -> result.addElement(buildPrivilegeDocument(child)));

    return result;
  }

  /**
   * Encodes the specified privilege into a document form for inserting into a
   * privilege array.
   *
   * @param privilege the privilege to serialize
   *
   * @return the field list corresponding to the specified privilege
   */
  private FieldList buildPrivilegeDocument(final PermissionNode privilege) {
    // An array element has no field name, so the empty name is used.
    final FieldList result = new FieldList("");

    result.append(buildResourceDocument(privilege.getResource()));
    result.append(buildActionsDocument(privilege.getActions()));

    return result;
  }

  /**
   * Builds a role document for the specified role list.
   *
   * @param roles the list of roles
   *
   * @return the role document
   */
  private ArrayField buildRolesDocument(final List<MongoRole> roles) {
    final ArrayField result = new ArrayField("roles");

    for (final MongoRole child : roles) {
      // Each role reference is written as { role, db }, the form the server expects for role
      // lists.
      final FieldList childDoc = new FieldList("");

      childDoc.append(new DocumentField2("role", FieldType.STRING, child.getName()));
      childDoc.append(new DocumentField2("db", FieldType.STRING, child.getDatabase()));

      result.addElement(childDoc);
    }

    return result;
  }

  /**
   * Asynchronously drops the specified roles.
   *
   * @param c a not-null connection to the mongodb server
   * @param roles the list of roles to drop on the mongodb server
   * @param g the consumer handed to the completion task
   * @param success the result handler handed to the completion task
   * @param r the UI executor
   */
  public void dropRolesAsync(final Connection2 c, final List<MongoRole> roles,
          final Consumer<List<MongoRole>> g,
          final ResultHandler success,
          final UiExecutor r) {
    // removed collects the roles dropped so far, and currentRole marks the role in progress when a
    // failure happens.
    final ArrayList<MongoRole> removed = new ArrayList<>();
    final MongoRole[] currentRole = {null};

    AsyncTasks.startTask(
            new DropRolesTask(
                    this, roles, c, currentRole, removed),
            r,
            new RoleCallbackTask(
                    this, success, removed, currentRole, g));
  }

  /**
   * Updates the specified role (its privileges and inherited roles) on the server.
   *
   * @param c the not-{@code null} connection to the mongodb server
   * @param role the role to update
   */
  public void updateRole(final Connection2 c, final MongoRole role) {
    // The role is updated in its own database; a failed reply throws with the server's JSON.
    final Document status = c.getDatabase(role.getDatabase())
            .runCommand(DocumentConverter.toDocument(buildUpdateRoleCommand(role)),
                    ReadPreference.primary());

    if (!CommandResults.isOk(status)) {
      throw new IllegalArgumentException(status.toJson());
    }
  }

  /**
   * Drops the specified role from the current server.
   *
   * @param c the not-null connection to the mongodb server
   * @param role the role to remove and drop from the current server
   */
  public void dropRole(final Connection2 c, final MongoRole role) {
    // The role is dropped in its own database, and a failed reply throws with the server's JSON.
    final Document roleInfo = c.getDatabase(
            role.getDatabase())
            .runCommand(new Document("dropRole", role.getName()),
                    ReadPreference.primary());

    if (!CommandResults.isOk(roleInfo)) {
      throw new IllegalArgumentException(roleInfo.toJson());
    }
  }

  /**
   * Parses a role document and returns the corresponding field node.
   *
   * @param str the string to parse
   *
   * @return the corresponding field node
   */
  public DocumentField parseRoleDocument(final String str) throws JsonParseException {
    // The second argument is true; the parser is an instance field, so calls on one manager share
    // it.
    return parser.parseFields(str, true);
  }

}
