package stubs.mongotools;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared part of the mongodump / mongorestore stand-ins (see {@link MongoDump} and
 * {@link MongoRestore}): reads the command line the program's tool wrappers (db.tools) build,
 * "--name=value", "--name value", bare flags and positional arguments, and turns the connection
 * options (--uri, or --host/--port with --username, --password or a --config file,
 * --authenticationDatabase, --tls) into a connection string for the MongoDB driver. Log lines go
 * to stderr with the timestamp prefix the real tools print, which the program's output parsers
 * expect.
 */
final class ToolArgs {

    /** Options that never take a value; every other "--name" followed by a word takes it. */
    private static final List<String> FLAGS = List.of("--gzip", "--drop", "--tls", "--ssl", "--help",
            "--version", "--oplog", "--oplogReplay", "--dumpDbUsersAndRoles", "--forceTableScan", "--repair",
            "--noIndexRestore", "--noOptionsRestore", "--preserveUUID", "--tlsAllowInvalidHostnames",
            "--tlsAllowInvalidCertificates", "--tlsInsecure", "--sslAllowInvalidHostnames",
            "--sslAllowInvalidCertificates", "--verbose", "--quiet", "--retryWrites", "--stopOnError",
            "--keepIndexVersion", "--restoreDbUsersAndRoles", "--bypassDocumentValidation", "--archive");

    final Map<String, List<String>> options = new LinkedHashMap<>();
    final List<String> positional = new ArrayList<>();

    ToolArgs(String[] args) {
        // The driver logs through SLF4J, which warns on stderr that it has no provider; stderr is
        // the tools' log the program parses, so only errors may show there.
        System.setProperty("slf4j.internal.verbosity", "ERROR");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("--")) {
                int eq = a.indexOf('=');
                if (eq > 0) {
                    add(a.substring(0, eq), a.substring(eq + 1));
                } else if (!FLAGS.contains(a) && i + 1 < args.length && !args[i + 1].startsWith("--")) {
                    add(a, args[++i]);
                } else {
                    add(a, null);
                }
            } else if (a.startsWith("-") && a.length() == 2 && i + 1 < args.length) {
                // short forms the real tools know: -d db, -c collection, -o out, -h host, -u, -p
                String longName = Map.of("-d", "--db", "-c", "--collection", "-o", "--out", "-h", "--host",
                        "-u", "--username", "-p", "--password", "-q", "--query").get(a);
                add(longName == null ? a : longName, args[++i]);
            } else {
                positional.add(a);
            }
        }
    }

    private void add(String name, String value) {
        options.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    boolean has(String name) {
        return options.containsKey(name);
    }

    String get(String name) {
        List<String> values = options.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    List<String> all(String name) {
        List<String> values = options.get(name);
        return values == null ? List.of() : values;
    }

    /** The connection string the options describe; a server on localhost:27017 when none is named. */
    String connectionString() throws IOException {
        if (get("--uri") != null) {
            return get("--uri");
        }
        String host = get("--host") == null ? "localhost" : get("--host");
        String replicaSet = null;
        int slash = host.indexOf('/');
        if (slash >= 0) {
            replicaSet = host.substring(0, slash);
            host = host.substring(slash + 1);
        }
        if (get("--port") != null && !host.contains(":")) {
            host = host + ":" + get("--port");
        }
        String password = get("--password");
        if (password == null && get("--config") != null) {
            password = readConfigPassword(Path.of(get("--config")));
        }
        StringBuilder uri = new StringBuilder("mongodb://");
        if (get("--username") != null) {
            uri.append(enc(get("--username")));
            if (password != null) {
                uri.append(':').append(enc(password));
            }
            uri.append('@');
        }
        uri.append(host).append("/?");
        if (get("--authenticationDatabase") != null) {
            uri.append("authSource=").append(enc(get("--authenticationDatabase"))).append('&');
        }
        if (get("--authenticationMechanism") != null) {
            uri.append("authMechanism=").append(enc(get("--authenticationMechanism"))).append('&');
        }
        if (replicaSet != null && !replicaSet.isEmpty()) {
            uri.append("replicaSet=").append(enc(replicaSet)).append('&');
        }
        if (has("--tls") || has("--ssl")) {
            uri.append("tls=true&");
            if (has("--tlsAllowInvalidHostnames") || has("--sslAllowInvalidHostnames")) {
                uri.append("tlsAllowInvalidHostnames=true&");
            }
        }
        uri.setLength(uri.length() - 1);
        return uri.toString();
    }

    /** The password line of the YAML config file db.tools.CommandArgs writes: password: "..." */
    private static String readConfigPassword(Path config) throws IOException {
        Matcher m = Pattern.compile("^password:\\s*\"((?:\\\\.|[^\"\\\\])*)\"\\s*$", Pattern.MULTILINE)
                .matcher(Files.readString(config, StandardCharsets.UTF_8));
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** "db.coll" against a pattern with * wildcards, as --nsInclude / --nsExclude take it. */
    static boolean nsMatches(String pattern, String ns) {
        return ns.matches(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
    }

    /** One log line on stderr, as the tools print them: timestamp, tab, text. */
    static void log(String text) {
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        System.err.println(ts + "\t" + text);
        System.err.flush();
    }

    static String plural(long n, String word) {
        return n + " " + word + (n == 1 ? "" : "s");
    }

    /** The help text: one option a line, the way db.tools.MongoToolExecutable reads the supported options. */
    static void printHelp(String tool, String[] options) {
        System.out.println("Usage:");
        System.out.println("  " + tool + " <options> <connection-string>");
        System.out.println();
        for (String option : options) {
            System.out.println("      " + option);
        }
    }

    /** The tools' version line, "mongodump version: 100.9.4". */
    static final String VERSION = "100.9.4";

    private ToolArgs() {
        throw new AssertionError();
    }

    static final String[] CONNECTION_OPTIONS = {
            "--help                      print usage",
            "--version                   print the tool version and exit",
            "--uri=mongodb-uri           mongodb uri connection string",
            "--host=<hostname>           mongodb host to connect to (setname/host1,host2 for replica sets)",
            "--port=<port>               server port",
            "--username=<username>       username for authentication",
            "--password=<password>       password for authentication",
            "--authenticationDatabase=<database-name>  database that holds the user's credentials",
            "--authenticationMechanism=<mechanism>     authentication mechanism to use",
            "--config=<file>             path to a configuration file",
            "--tls                       connect to a mongod or mongos that has tls enabled",
            "--tlsCAFile=<filename>      the .pem file containing the root certificate chain",
            "--tlsCertificateKeyFile=<filename>  the .pem file containing the certificate and key",
            "--tlsAllowInvalidHostnames  bypass the validation for server name",
            "--verbose                   more detailed log output",
            "--db=<database-name>        database to use",
            "--collection=<collection-name>  collection to use",
            "--gzip                      compress archive or collection output with Gzip",
            "--archive=<file-path>       dump/restore as an archive to/from the specified file",
    };
}
