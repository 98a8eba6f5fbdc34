package t3.eldanex.gui.search;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import com.google.gson.JsonPrimitive;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Value search ("Search in..." of the connection tree): finds the documents in which a value
 * appears, in any field name or value at any depth, over a collection, a database or a whole
 * connection. The search is an IntelliShell script, put in a new shell tab on the node's
 * connection, so the user sees where each match is, and can change and run it again.
 */
public final class SearchOpener {

    private SearchOpener() {
    }

    /**
     * Asks for the value, then opens IntelliShell with the search over the scope: a null database
     * searches every database of the connection (the shell then starts in "admin"), a null
     * collection every collection of the database (system collections left out).
     */
    public static void open(ClientHandle tab, Connection2 connection, String database, String collection) {
        final InputDialog dialog = new InputDialog(AppWindow.getShell(), "Search in...",
                "Find documents containing this value in " + scopeLabel(connection, database, collection) + ":", "",
                text -> text == null || text.isEmpty() ? "Please enter a value to search for." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        final String script = script(dialog.getValue(), database, collection);
        AppWindow.getInstance().openShell(tab, connection, database == null ? "admin" : database, null, null, null,
                null, item -> ((IntelliShellTab) item.getContent()).getEditor().loadText(script, true), e -> {
                }, null, null, "valueSearch");
    }

    private static String scopeLabel(Connection2 connection, String database, String collection) {
        if (database == null) {
            return connection == null ? "all databases" : "all databases of " + connection.getName();
        }
        return collection == null ? "database " + database : database + "." + collection;
    }

    /**
     * The mongosh script of a search: strings are matched as substrings, other values by their
     * text. The value and the names go in as JSON string literals.
     */
    static String script(String value, String database, String collection) {
        return "// Value search for " + quote(value) + "\n"
                + "const needle = " + quote(value) + ";\n"
                + "const onlyDatabase = " + quote(database) + ";\n"
                + "const onlyCollection = " + quote(collection) + ";\n"
                + "function contains(value) {\n"
                + "  if (value === null || value === undefined) return false;\n"
                + "  if (Array.isArray(value)) return value.some(contains);\n"
                + "  if (typeof value === 'object' && !value._bsontype && !(value instanceof Date)) {\n"
                + "    return Object.keys(value).some(k => k.includes(needle) || contains(value[k]));\n"
                + "  }\n"
                + "  return String(value).includes(needle);\n"
                + "}\n"
                + "let found = 0;\n"
                + "const databases = onlyDatabase !== null ? [onlyDatabase]\n"
                + "    : db.adminCommand({ listDatabases: 1 }).databases.map(d => d.name);\n"
                + "databases.forEach(dbName => {\n"
                + "  const target = db.getSiblingDB(dbName);\n"
                + "  const collections = onlyCollection !== null ? [onlyCollection]\n"
                + "      : target.getCollectionNames().filter(name => !name.startsWith('system.'));\n"
                + "  collections.forEach(name => target.getCollection(name).find().forEach(doc => {\n"
                + "    if (contains(doc)) {\n"
                + "      found++;\n"
                + "      print(dbName + '.' + name + ' ' + EJSON.stringify(doc._id));\n"
                + "      printjson(doc);\n"
                + "    }\n"
                + "  }));\n"
                + "});\n"
                + "print(found + ' document(s) found');\n";
    }

    /** A JSON string literal, or null. */
    private static String quote(String text) {
        return text == null ? "null" : new JsonPrimitive(text).toString();
    }
}
