package t3.utils.shell;

import org.apache.commons.lang3.StringEscapeUtils;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection;

/**
 * The shell commands that sign a shell session in with a connection's credentials, and the
 * messages shown when that fails. The credentials go into the command written to the shell's
 * input only; they are never put on its command line.
 */
public final class MongoCommandBuilder {

    private MongoCommandBuilder() {
    }

    /**
     * The sign-in for mongosh. It prints one JSON line, {"ok":1} on success and {"ok":0,
     * "errmsg":...} when the server refuses, since mongosh's db.auth throws instead of returning 0.
     */
    public static String authCommand(Connection connection) {
        return "(function(){\n"
                + "  try {\n"
                + "    const r = db.auth(" + credentials(connection) + ");\n"
                + "    print(JSON.stringify({ok: r && r.ok !== undefined ? r.ok : 1}));\n"
                + "  } catch (e) {\n"
                + "    print(JSON.stringify({ok: 0, errmsg: String(e && e.message ? e.message : e)}));\n"
                + "  }\n"
                + "})()";
    }

    /** The sign-in for the legacy mongo shell, whose db.auth prints 1 on success and 0 otherwise. */
    public static String buildAuthCheck(Connection connection) {
        return "print(db.auth(" + credentials(connection) + "))";
    }

    /** The message shown in the output when the sign-in fails, with what the shell answered. */
    public static String authFailureMessage(Connection connection, String output) {
        StringBuilder message = new StringBuilder("authentication failed");
        String user = connection.getUserName();
        if (user != null && !user.isEmpty()) {
            message.append(" for user \"").append(user).append("\"");
        }
        String database = connection.getAuthDatabase();
        if (database != null && !database.isEmpty()) {
            message.append(" on database \"").append(database).append("\"");
        }
        message.append(", please review connection settings.");
        if (output != null && !output.isBlank()) {
            message.append("\n").append(output.strip());
        }
        return message.append("\n").toString();
    }

    /** The argument of db.auth: user, password and mechanism as the connection holds them. */
    private static String credentials(Connection connection) {
        StringBuilder doc = new StringBuilder("{");
        String user = connection.getUserName();
        if (user != null && !user.isEmpty()) {
            doc.append("user: ").append(quote(user));
        }
        char[] password = connection.getPassword();
        if (password != null && password.length > 0) {
            separate(doc).append("pwd: ").append(quote(new String(password)));
        }
        AuthMechanism mechanism = connection.getAuthMechanism();
        if (mechanism != null && mechanism.getMechanismName() != null) {
            separate(doc).append("mechanism: ").append(quote(mechanism.getMechanismName()));
        }
        return doc.append("}").toString();
    }

    private static StringBuilder separate(StringBuilder doc) {
        return doc.length() > 1 ? doc.append(", ") : doc;
    }

    private static String quote(String value) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(value) + "\"";
    }
}
