package t3.utils.completion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.DatabaseReference;
import t3.utils.connman.session.ConnectionHandle;

/**
 * The completion source of a shell tab: the databases and collections of the tab's connection and
 * sample documents of its collections. A script names its database with getSiblingDB("x"); without
 * one it is the shell's current database.
 */
public class CommandSource extends CompletionSource {

	private static final Pattern DATABASE = Pattern.compile("getSiblingDB\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)");

	private static final Pattern COLLECTION = Pattern.compile("getCollection\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)");

	/** Documents sampled for field names. */
	private static final int SAMPLE_SIZE = 10;

	private final Connection2 connection;

	private final Supplier<String> currentDatabase;

	public CommandSource(final Connection2 connection, final Supplier<String> currentDatabase) {
		this.connection = connection;
		this.currentDatabase = currentDatabase;
	}

	public Connection2 getConnection() {
		return this.connection;
	}

	/** The collection and view names of the database, read from the server when not known yet. */
	public List<DatabaseReference> listCollections(final String database) {
		List<DatabaseReference> names = new ArrayList<>();
		if (database == null) {
			return names;
		}
		for (String name : this.connection.getCollectionNames(database, true)) {
			names.add(new DatabaseReference(name, CompletionKinds.KIND_COLLECTION_NAME));
		}
		return names;
	}

	@Override
	public List getDatabaseNames() {
		List<DatabaseReference> names = new ArrayList<>();
		for (String name : this.connection.getDatabaseNames()) {
			names.add(new DatabaseReference(name, CompletionKinds.KIND_DATABASE_NAME));
		}
		return names;
	}

	@Override
	public ConnectionHandle getDatabaseConnection(final String script) {
		return this.connection.getHandle();
	}

	@Override
	public ConnectionHandle getCollectionConnection(final String script) {
		return this.connection.getHandle();
	}

	@Override
	public List getCollectionNames(final String script) {
		return listCollections(databaseOf(script));
	}

	@Override
	public List getCollectionNamesOf(final String databaseName) {
		return listCollections(databaseName);
	}

	@Override
	public DocumentField getCollectionSample(final String script) {
		String database = databaseOf(script);
		String collection = find(COLLECTION, script);
		if (database == null || collection == null) {
			return getDefaultSample();
		}
		return QueryExecutor.runQuery(this.connection, database, collection, SAMPLE_SIZE);
	}

	@Override
	public DocumentField getFindSample(final String script, final String documentVariableName) {
		return getCollectionSample(script);
	}

	@Override
	public DocumentField getAggregateSample(final String script, final String documentVariableName) {
		return getCollectionSample(script);
	}

	@Override
	public DocumentField getDefaultSample() {
		return new DocumentField();
	}

	private String databaseOf(final String script) {
		String named = find(DATABASE, script);
		return named != null ? named : this.currentDatabase.get();
	}

	private static String find(final Pattern pattern, final String script) {
		if (script == null) {
			return null;
		}
		Matcher m = pattern.matcher(script);
		return m.find() ? StringEscapeUtils.unescapeEcmaScript(m.group(1)) : null;
	}
}
