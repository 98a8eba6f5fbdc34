package t3.utils.completion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.text.StringEscapeUtils;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.DatabaseReference;
import t3.utils.connman.session.ConnectionHandle;
import t3.utils.shell.grammar.parser.ScriptBaseListener;
import t3.utils.shell.grammar.parser.ScriptLexer;
import t3.utils.shell.grammar.parser.ScriptParser;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.completion.MongoVocabulary.Method;
import t3.utils.typescript.JsEngineException;
import t3.utils.typescript.TypeScriptEngine;

/**
 * The shell's completion engine. It parses the script, finds what the caret stands in (see
 * CompletionContext) and proposes what fits there: the members of the database, a collection or
 * a cursor after a dot (the type of each link of the chain follows from its name), collection and
 * database names in getCollection("...") and getSiblingDB("..."), field names and operators
 * inside the query, projection, sort, update and pipeline documents of a call, and otherwise the
 * shell's top-level names and the script's own variables. Field names come from sample documents
 * of the collection, which the attached CompletionSource reads; they are kept until reset. Plain
 * JavaScript (top-level names, members of the script's own objects and functions) is completed by
 * the TypeScript language service once it has started.
 */
public class CommandAnalyzer {

	/** What a document at the caret stands for, which decides the names proposed as its keys. */
	enum Role {
		QUERY, QUERY_LIST, QUERY_VALUE, PROJECTION, PROJECTION_VALUE, SORT, SORT_VALUE, UPDATE, FIELDS,
		FIELDS_LIST, PIPELINE, STAGE, FACET, NONE
	}

	private CompletionSource environment;

	private ConnectionHandle currentElement;

	/** Field samples by collection script, read once per session (until reset). */
	private final Map<String, List<String>> fieldCache = new HashMap<>();

	/** Completes plain JavaScript; created on first use once the TypeScript service has started. */
	private CompletionResolver scriptService;

	private volatile boolean scriptServiceReady;

	public CommandAnalyzer() {
		// Starts the service in the background unless the application has done so already.
		TypeScriptEngine.getInstance().onStartup(started -> this.scriptServiceReady = started);
	}

	public void attach(final CompletionSource environment) {
		this.environment = environment;
		this.fieldCache.clear();
	}

	public CompletionSource getEnvironment() {
		return this.environment;
	}

	public ConnectionHandle getCurrentElement() {
		return this.currentElement;
	}

	public void setCurrentElement(final ConnectionHandle element) {
		this.currentElement = element;
	}

	/** Forgets the field samples, so the next completion reads the collections again. */
	public void reset() {
		this.fieldCache.clear();
	}

	public void dispose() {
		if (this.scriptService != null) {
			this.scriptService.releaseLanguageService();
			this.scriptService = null;
		}
		this.fieldCache.clear();
		this.environment = null;
		this.currentElement = null;
	}

	public t3.utils.script.completion.engine.CompletionContext analyze(final String text, final int offset) {
		return new t3.utils.script.completion.engine.CompletionContext(complete(text, offset));
	}

	/** The proposals at the offset; an empty list where completion is not allowed. */
	public ColumnInfo complete(final String text, final int offset) {
		ParsedScript parsed = ParsedScript.parseInternal(text, false, false);
		ScriptContext tree = parsed.getTree();
		CommonTokenStream tokens = parsed.getTokens();
		if (tree == null || tokens == null) {
			return new ColumnInfo(new ArrayList<>(), "", "", offset, false);
		}
		CompletionContext context = CompletionContext.create(tree, tokens, offset);
		CommandDescriptor node = context.getNode();
		if (node == null) {
			return new ColumnInfo(new ArrayList<>(), "", "", offset, false);
		}
		Map<String, Object> symbols = collectSymbols(tree);
		List<CopyFormat> items;
		try {
			items = proposals(context, node, tokens, symbols, text, offset);
		} catch (RuntimeException e) {
			// A server that cannot be read gives no names; completion of the rest goes on.
			Logger.warn(e, "Completion failed at offset " + offset);
			items = new ArrayList<>();
		}
		String full = node.isText() ? node.getName() : node.getFullName();
		return new ColumnInfo(items, node.getName(), full, offset, node.isFollowedByCall());
	}

	/**
	 * The reference the chain ends in, with the types of each link. The symbols map gives the
	 * types of the script's variables: by name, a chain (CommandDescriptor), a Reference or a set
	 * of type names. Null when the chain is null. The source is not consulted: the types follow
	 * from the names alone.
	 */
	public static Reference analyze(final CommandDescriptor descriptor, final CompletionSource source,
			final Map symbols) {
		if (descriptor == null) {
			return null;
		}
		Reference parent = analyze(descriptor.getParent(), source, symbols);
		ReferenceSource kind = descriptor.getParent() == null ? ReferenceSource.Identifier
				: descriptor.isIndex() ? ReferenceSource.Index : ReferenceSource.Member;
		if (descriptor.isCall()) {
			kind = ReferenceSource.Call;
		}
		return new Reference(descriptor.getName(), kind, resolve(descriptor, symbols == null ? Map.of() : symbols, 0),
				parent);
	}

	// ---------------------------------------------------------------------------------------------
	// Proposals
	// ---------------------------------------------------------------------------------------------

	private List<CopyFormat> proposals(final CompletionContext context, final CommandDescriptor node,
			final CommonTokenStream tokens, final Map<String, Object> symbols, final String text, final int offset) {
		if (node.isText()) {
			return textProposals(context, node, symbols);
		}
		if (node.getParent() != null) {
			List<CopyFormat> members = memberProposals(node.getParent(), symbols);
			return members.isEmpty() ? scriptProposals(text, offset, node.getName()) : members;
		}
		Token before = tokenBefore(tokens, node.getStart());
		if (before != null && isCommandWord(tokens, before)) {
			if ("show".equals(before.getText())) {
				return named(MongoVocabulary.SHOW_TOPICS, CompletionKinds.KIND_SHELL_HELPER);
			}
			if ("use".equals(before.getText())) {
				return databaseNames(false);
			}
		}
		ColumnNode call = context.getCallContext();
		if (call != null && call.getAccessKind() == AccessKind.FunctionCall && call.getCallee() != null) {
			Position position = positionIn(call, tokens, node.getStart(), symbols);
			if (position != null && position.atKey) {
				return keyProposals(position, false);
			}
		}
		List<CopyFormat> items = globalProposals(symbols);
		Set<String> known = new HashSet<>();
		items.forEach(i -> known.add(i.getName()));
		for (CopyFormat item : scriptProposals(text, offset, node.getName())) {
			if (known.add(item.getName())) {
				items.add(item);
			}
		}
		return items;
	}

	/** What the TypeScript service proposes; nothing until it has started or when it fails. */
	private List<CopyFormat> scriptProposals(final String text, final int offset, final String prefix) {
		if (!this.scriptServiceReady) {
			return new ArrayList<>();
		}
		try {
			if (this.scriptService == null) {
				this.scriptService = new CompletionResolver();
			}
			List<CopyFormat> items = new ArrayList<>();
			for (Object item : this.scriptService.getCompletionItems(text, offset,
					CompletableFuture.completedFuture(prefix))) {
				// The service loads no library declarations; names it cannot type come back as
				// warnings (every word of the script), which are no proposals.
				if (!CompletionKinds.KIND_WARNING.equals(((CopyFormat) item).getType())) {
					items.add((CopyFormat) item);
				}
			}
			return items;
		} catch (JsEngineException | ExecutionException e) {
			Logger.info(e, "The TypeScript service gave no completions");
			return new ArrayList<>();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new ArrayList<>();
		}
	}

	/** After a dot: the members of the types the chain before it has. */
	private List<CopyFormat> memberProposals(final CommandDescriptor receiver, final Map<String, Object> symbols) {
		List<CopyFormat> items = new ArrayList<>();
		for (String type : resolve(receiver, symbols, 0)) {
			for (Method m : MongoVocabulary.membersOf(type).values()) {
				items.add(method(m, CompletionKinds.KIND_METHOD));
			}
			if (MongoVocabulary.DATABASE.equals(type) && this.environment != null) {
				for (DatabaseReference ref : references(this.environment.getCollectionNames(databaseScript(receiver)))) {
					String name = ref.getName();
					String replacement = isIdentifier(name) ? name
							: "getCollection(\"" + StringEscapeUtils.escapeEcmaScript(name) + "\")";
					items.add(new CopyFormat(name, CompletionKinds.KIND_COLLECTION, "", null, replacement, 0, 0));
				}
			}
		}
		return items;
	}

	/** Inside a string: names for getCollection/getSiblingDB/distinct, field names as keys, field references. */
	private List<CopyFormat> textProposals(final CompletionContext context, final CommandDescriptor node,
			final Map<String, Object> symbols) {
		ColumnNode call = context.getCallContext();
		if (call == null || call.getCallee() == null || call.getAccessKind() != AccessKind.FunctionCall) {
			return new ArrayList<>();
		}
		CommandDescriptor callee = call.getCallee();
		Set<String> receiverTypes = resolve(callee.getParent(), symbols, 0);
		if (call.getDelimiters().isEmpty() && call.getArgumentIndex() == 0) {
			if (receiverTypes.contains(MongoVocabulary.DATABASE) && "getCollection".equals(callee.getName())
					&& this.environment != null) {
				List<CopyFormat> items = new ArrayList<>();
				for (DatabaseReference ref : references(
						this.environment.getCollectionNames(databaseScript(callee.getParent())))) {
					items.add(new CopyFormat(ref.getName(), kindOr(ref, CompletionKinds.KIND_COLLECTION_NAME), "",
							null, ref.getName(), 0, 0));
				}
				return items;
			}
			if (receiverTypes.contains(MongoVocabulary.DATABASE) && "getSiblingDB".equals(callee.getName())) {
				return databaseNames(true);
			}
			if (receiverTypes.contains(MongoVocabulary.COLLECTION) && "distinct".equals(callee.getName())) {
				return fieldItems(fields(callee.getParent(), Role.QUERY), CompletionKinds.KIND_FIELD_KEY, "", true);
			}
			return new ArrayList<>();
		}
		Position position = positionIn(call, context.getTokens(), node.getStart() - 1, symbols);
		if (position == null) {
			return new ArrayList<>();
		}
		if (position.atKey) {
			return keyProposals(position, true);
		}
		if (position.inPipeline && node.getName().startsWith("$")) {
			return fieldItems(fields(position.collection, Role.PIPELINE), CompletionKinds.KIND_FIELD_REFERENCE, "$",
					true);
		}
		return new ArrayList<>();
	}

	/** The keys a document may have, by what it stands for. */
	private List<CopyFormat> keyProposals(final Position position, final boolean quoted) {
		List<CopyFormat> items = new ArrayList<>();
		switch (position.role) {
			case QUERY:
				items.addAll(fieldItems(fields(position.collection, Role.QUERY), CompletionKinds.KIND_FIELD_KEY, "",
						quoted));
				items.addAll(operators(MongoVocabulary.QUERY_TOP_OPERATORS, MongoVocabulary.FIND, quoted));
				break;
			case QUERY_VALUE:
				items.addAll(operators(MongoVocabulary.QUERY_VALUE_OPERATORS, MongoVocabulary.FIND, quoted));
				break;
			case PROJECTION:
			case SORT:
			case FIELDS:
				items.addAll(fieldItems(fields(position.collection, position.inPipeline ? Role.PIPELINE : position.role),
						CompletionKinds.KIND_FIELD_KEY, "", quoted));
				break;
			case PROJECTION_VALUE:
				items.addAll(operators(MongoVocabulary.PROJECTION_OPERATORS, MongoVocabulary.PROJECTION, quoted));
				break;
			case SORT_VALUE:
				items.addAll(operators(MongoVocabulary.SORT_OPERATORS, MongoVocabulary.SORT, quoted));
				break;
			case UPDATE:
				items.addAll(named(MongoVocabulary.UPDATE_OPERATORS, CompletionKinds.KIND_OPERATOR));
				break;
			case STAGE:
				items.addAll(named(MongoVocabulary.STAGE_OPERATORS, CompletionKinds.KIND_OPERATOR));
				break;
			default:
				break;
		}
		return items;
	}

	/** Top-level names: db, the shell's commands and functions, the script's variables. */
	private List<CopyFormat> globalProposals(final Map<String, Object> symbols) {
		List<CopyFormat> items = new ArrayList<>();
		items.add(new CopyFormat("db", CompletionKinds.DATABASE, "", null, "db", 0, 0));
		for (String helper : MongoVocabulary.SHELL_HELPERS) {
			boolean takesWord = "show".equals(helper) || "use".equals(helper);
			items.add(new CopyFormat(helper, CompletionKinds.KIND_SHELL_HELPER, "", null,
					takesWord ? helper + " " : helper, 0, 0));
		}
		for (Method m : MongoVocabulary.GLOBAL_FUNCTIONS.values()) {
			items.add(method(m, CompletionKinds.KIND_FUNCTION));
		}
		for (Map.Entry<String, Object> symbol : symbols.entrySet()) {
			String kind = symbol.getValue() instanceof String ? (String) symbol.getValue()
					: symbol.getValue() instanceof SymbolEntry ? CompletionKinds.KIND_FUNCTION : CompletionKinds.KIND_VAR;
			items.add(new CopyFormat(symbol.getKey(), kind, "", null, symbol.getKey(), 0, 0));
		}
		return items;
	}

	private List<CopyFormat> databaseNames(final boolean raw) {
		List<CopyFormat> items = new ArrayList<>();
		if (this.environment == null) {
			return items;
		}
		for (DatabaseReference ref : references(this.environment.getDatabaseNames())) {
			items.add(new CopyFormat(ref.getName(), kindOr(ref, CompletionKinds.KIND_DATABASE_NAME), "", null,
					ref.getName(), 0, 0));
		}
		return items;
	}

	private static CopyFormat method(final Method m, final String kind) {
		return new CopyFormat(m.name, kind, m.label(), null, m.name + "()", 0, m.parameters.isEmpty() ? 0 : -1);
	}

	private static List<CopyFormat> named(final List<String> names, final String kind) {
		List<CopyFormat> items = new ArrayList<>();
		for (String name : names) {
			items.add(new CopyFormat(name, kind, "", null, name, 0, 0));
		}
		return items;
	}

	private static List<CopyFormat> operators(final List<String> names, final String category, final boolean quoted) {
		List<CopyFormat> items = new ArrayList<>();
		for (String name : names) {
			items.add(new CopyFormat(name, CompletionKinds.KIND_OPERATOR, "", null, name, 0, 0,
					MongoVocabulary.categories(category)));
		}
		return items;
	}

	/** Field names as proposals; outside quotes a name that is no identifier is inserted quoted. */
	private static List<CopyFormat> fieldItems(final List<String> names, final String kind, final String prefix,
			final boolean quoted) {
		List<CopyFormat> items = new ArrayList<>();
		for (String name : names) {
			String value = prefix + name;
			String replacement = quoted || isIdentifier(value) ? value
					: "\"" + StringEscapeUtils.escapeEcmaScript(value) + "\"";
			items.add(new CopyFormat(value, kind, "", null, replacement, 0, 0));
		}
		return items;
	}

	// ---------------------------------------------------------------------------------------------
	// Types of a chain
	// ---------------------------------------------------------------------------------------------

	/** The types a chain's value has; empty when unknown. */
	static Set<String> resolve(final CommandDescriptor d, final Map symbols, final int depth) {
		if (d == null || !d.isResolved() || depth > 20) {
			return Collections.emptySet();
		}
		if (d.getParent() == null) {
			if (d.isIndex()) {
				return Collections.emptySet();
			}
			Set<String> types = new LinkedHashSet<>();
			Object symbol = symbols.get(d.getName());
			if ("db".equals(d.getName()) && symbol == null) {
				types.add(MongoVocabulary.DATABASE);
			} else if (symbol instanceof CommandDescriptor) {
				types.addAll(resolve((CommandDescriptor) symbol, symbols, depth + 1));
			} else if (symbol instanceof Reference) {
				types.addAll(((Reference) symbol).getTypes());
			} else if (symbol instanceof SymbolEntry) {
				types.addAll(((SymbolEntry) symbol).types);
			} else if (symbol instanceof Collection) {
				types.addAll((Collection<String>) symbol);
			} else if (MongoVocabulary.GLOBAL_FUNCTIONS.containsKey(d.getName())) {
				types.add(MongoVocabulary.FUNCTION);
			}
			return types;
		}
		Set<String> types = new LinkedHashSet<>();
		for (String type : resolve(d.getParent(), symbols, depth + 1)) {
			boolean container = MongoVocabulary.DATABASE.equals(type) || MongoVocabulary.COLLECTION.equals(type);
			if (d.isIndex()) {
				if (container) {
					types.add(MongoVocabulary.COLLECTION);
				}
				continue;
			}
			Method m = MongoVocabulary.membersOf(type).get(d.getName());
			if (m != null) {
				types.add(d.isCall() ? m.returns : MongoVocabulary.FUNCTION);
			} else if (container && !d.isCall()) {
				// db.users and db.logs.archive name collections.
				types.add(MongoVocabulary.COLLECTION);
			}
		}
		return types;
	}

	/** The script that selects the chain's database: db, or db.getSiblingDB("x"). */
	private static String databaseScript(final CommandDescriptor chain) {
		String database = null;
		for (CommandDescriptor d = chain; d != null; d = d.getParent()) {
			if (database == null && d.isCall() && ("getSiblingDB".equals(d.getName()) || "getDB".equals(d.getName()))
					&& !d.getArguments().isEmpty()) {
				database = CommandDescriptor.unquote(d.getArguments().get(0));
			}
		}
		return database == null ? "db" : "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(database) + "\")";
	}

	/**
	 * The script that selects the chain's collection, e.g. db.getSiblingDB("x").getCollection("y");
	 * null when the chain names none.
	 */
	protected String collectionScript(final CommandDescriptor chain) {
		String collection = null;
		for (CommandDescriptor d = chain; d != null && collection == null; d = d.getParent()) {
			CommandDescriptor parent = d.getParent();
			if (parent == null) {
				break;
			}
			Set<String> parentTypes = resolve(parent, Map.of(), 0);
			if (!parentTypes.contains(MongoVocabulary.DATABASE)) {
				continue;
			}
			if (d.isCall() && "getCollection".equals(d.getName()) && !d.getArguments().isEmpty()) {
				collection = CommandDescriptor.unquote(d.getArguments().get(0));
			} else if (d.isIndex() || !d.isCall() && !MongoVocabulary.DATABASE_METHODS.containsKey(d.getName())) {
				collection = d.getName();
			}
			if (collection != null) {
				return databaseScript(parent) + ".getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collection)
						+ "\")";
			}
		}
		return null;
	}

	/** The field paths of the collection's sample documents, read once per collection script and use. */
	private List<String> fields(final CommandDescriptor collectionChain, final Role use) {
		String script = collectionChain == null ? null : collectionScript(collectionChain);
		if (this.environment == null) {
			return List.of();
		}
		String key = use + ":" + script;
		List<String> cached = this.fieldCache.get(key);
		if (cached != null) {
			return cached;
		}
		DocumentField sample;
		if (script == null) {
			sample = this.environment.getDefaultSample();
		} else if (use == Role.PIPELINE) {
			sample = this.environment.getAggregateSample(script, null);
		} else if (use == Role.QUERY) {
			sample = this.environment.getFindSample(script, null);
		} else {
			sample = this.environment.getCollectionSample(script);
		}
		List<String> paths = fieldPaths(sample);
		this.fieldCache.put(key, paths);
		return paths;
	}

	/** The dotted paths of a sample's fields, parents before their children (a, a.b). */
	public static List<String> fieldPaths(final DocumentField sample) {
		List<String> paths = new ArrayList<>();
		if (sample != null) {
			collectPaths(sample.getChildren(), "", paths, 0);
		}
		return paths;
	}

	private static void collectPaths(final List children, final String prefix, final List<String> out, final int depth) {
		if (children == null || depth > 10) {
			return;
		}
		for (Object child : children) {
			DocumentField2 field = (DocumentField2) child;
			String name = field.getName();
			if (name == null || name.isEmpty() || name.matches("\\[?\\d+\\]?")) {
				continue;
			}
			String path = prefix + name;
			if (!out.contains(path)) {
				out.add(path);
			}
			collectPaths(field.getChildren(), path + ".", out, depth + 1);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Where the caret stands inside a call's arguments
	// ---------------------------------------------------------------------------------------------

	/** A document level between the call's "(" and the caret. */
	private static final class Frame {
		final int kind;
		String key;
		boolean value;
		int index;

		Frame(int kind) {
			this.kind = kind;
		}
	}

	/** What the innermost document at the caret stands for and whether the caret is at one of its keys. */
	static final class Position {
		Role role;
		boolean atKey;
		boolean inPipeline;
		CommandDescriptor collection;
	}

	/**
	 * Reads the tokens from the call's "(" up to the typed text, keeping a stack of the documents
	 * and arrays left open with the key each is under, and follows the roles down that stack.
	 */
	private Position positionIn(final ColumnNode call, final CommonTokenStream tokens, final int typedStart,
			final Map<String, Object> symbols) {
		CommandDescriptor callee = call.getCallee();
		Token open = null;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF) {
				break;
			}
			if (t.getStartIndex() == callee.getStart() && CommandDescriptor.isName(t)) {
				open = ParseUtils.getNextToken(tokens, t);
				break;
			}
		}
		if (open == null || open.getType() != ScriptLexer.OpenParen) {
			return null;
		}
		List<Frame> frames = new ArrayList<>();
		frames.add(new Frame(ScriptLexer.OpenParen));
		for (int i = open.getTokenIndex() + 1; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF || t.getStopIndex() >= typedStart) {
				break;
			}
			if (t.getChannel() != Token.DEFAULT_CHANNEL) {
				continue;
			}
			Frame top = frames.get(frames.size() - 1);
			switch (t.getType()) {
				case ScriptLexer.OpenBrace:
				case ScriptLexer.OpenBracket:
				case ScriptLexer.OpenParen:
					frames.add(new Frame(t.getType()));
					break;
				case ScriptLexer.CloseBrace:
				case ScriptLexer.CloseBracket:
				case ScriptLexer.CloseParen:
					if (frames.size() == 1) {
						return null;
					}
					frames.remove(frames.size() - 1);
					break;
				case ScriptLexer.Colon:
					top.value = true;
					break;
				case ScriptLexer.Comma:
					top.value = false;
					top.key = null;
					top.index++;
					break;
				default:
					if (top.kind == ScriptLexer.OpenBrace && !top.value) {
						top.key = CommandDescriptor.unquote(t.getText());
					}
					break;
			}
		}
		Position position = new Position();
		position.collection = callee.getParent();
		Set<String> receiverTypes = resolve(callee.getParent(), symbols, 0);
		Role role = initialRole(callee.getName(), receiverTypes, frames.get(0).index);
		position.inPipeline = role == Role.PIPELINE;
		if (frames.size() < 2) {
			return null;
		}
		int expected = role == Role.PIPELINE || role == Role.FIELDS_LIST ? ScriptLexer.OpenBracket
				: ScriptLexer.OpenBrace;
		if (frames.get(1).kind != expected) {
			role = Role.NONE;
		}
		for (int i = 1; i < frames.size() - 1; i++) {
			role = transition(role, frames.get(i).key, frames.get(i + 1).kind);
		}
		if (!position.inPipeline && receiverTypes.contains(MongoVocabulary.QUERY_CURSOR)) {
			position.collection = cursorCollection(callee.getParent());
		}
		Frame innermost = frames.get(frames.size() - 1);
		position.role = role;
		position.atKey = innermost.kind == ScriptLexer.OpenBrace && !innermost.value && role != Role.NONE;
		return position;
	}

	/** The collection a cursor chain reads (db.c.find().sort( gives db.c). */
	private static CommandDescriptor cursorCollection(final CommandDescriptor cursor) {
		CommandDescriptor d = cursor;
		while (d != null && !resolve(d, Map.of(), 0).contains(MongoVocabulary.COLLECTION)) {
			d = d.getParent();
		}
		return d == null ? cursor : d;
	}

	/** What the document (or array) passed as the argument stands for. */
	private static Role initialRole(final String method, final Set<String> receiverTypes, final int argument) {
		if (receiverTypes.contains(MongoVocabulary.COLLECTION)) {
			switch (method) {
				case "find":
				case "findOne":
					return argument == 0 ? Role.QUERY : argument == 1 ? Role.PROJECTION : Role.NONE;
				case "count":
				case "countDocuments":
				case "deleteOne":
				case "deleteMany":
				case "remove":
				case "findOneAndDelete":
					return argument == 0 ? Role.QUERY : Role.NONE;
				case "updateOne":
				case "updateMany":
				case "update":
				case "findOneAndUpdate":
					return argument == 0 ? Role.QUERY : argument == 1 ? Role.UPDATE : Role.NONE;
				case "replaceOne":
				case "findOneAndReplace":
					return argument == 0 ? Role.QUERY : argument == 1 ? Role.FIELDS : Role.NONE;
				case "insertOne":
				case "insert":
					return argument == 0 ? Role.FIELDS : Role.NONE;
				case "insertMany":
					return argument == 0 ? Role.FIELDS_LIST : Role.NONE;
				case "distinct":
					return argument == 1 ? Role.QUERY : Role.NONE;
				case "createIndex":
					return argument == 0 ? Role.SORT : Role.NONE;
				case "aggregate":
				case "watch":
					return argument == 0 ? Role.PIPELINE : Role.NONE;
				default:
					return Role.NONE;
			}
		}
		if (receiverTypes.contains(MongoVocabulary.QUERY_CURSOR) && argument == 0) {
			switch (method) {
				case "sort":
				case "hint":
				case "min":
				case "max":
					return Role.SORT;
				case "projection":
					return Role.PROJECTION;
				default:
					return Role.NONE;
			}
		}
		if (receiverTypes.contains(MongoVocabulary.DATABASE) && argument == 0
				&& ("aggregate".equals(method) || "watch".equals(method))) {
			return Role.PIPELINE;
		}
		return Role.NONE;
	}

	/** What a document or array under the key of a document of the role stands for. */
	private static Role transition(final Role role, final String key, final int childKind) {
		boolean document = childKind == ScriptLexer.OpenBrace;
		boolean array = childKind == ScriptLexer.OpenBracket;
		boolean operator = key != null && key.startsWith("$");
		switch (role) {
			case QUERY:
				if (array && ("$and".equals(key) || "$or".equals(key) || "$nor".equals(key))) {
					return Role.QUERY_LIST;
				}
				return document && key != null && !operator ? Role.QUERY_VALUE : Role.NONE;
			case QUERY_LIST:
				return document ? Role.QUERY : Role.NONE;
			case QUERY_VALUE:
				if (document && "$elemMatch".equals(key)) {
					return Role.QUERY;
				}
				return document && "$not".equals(key) ? Role.QUERY_VALUE : Role.NONE;
			case PROJECTION:
				return document && key != null && !operator ? Role.PROJECTION_VALUE : Role.NONE;
			case PROJECTION_VALUE:
				return document && "$elemMatch".equals(key) ? Role.QUERY : Role.NONE;
			case SORT:
				return document && key != null && !operator ? Role.SORT_VALUE : Role.NONE;
			case UPDATE:
				return document && operator ? Role.FIELDS : Role.NONE;
			case FIELDS_LIST:
				return document ? Role.FIELDS : Role.NONE;
			case PIPELINE:
				return document ? Role.STAGE : Role.NONE;
			case STAGE:
				if (key == null) {
					return Role.NONE;
				}
				switch (key) {
					case "$match":
						return document ? Role.QUERY : Role.NONE;
					case "$sort":
						return document ? Role.SORT : Role.NONE;
					case "$project":
					case "$addFields":
					case "$set":
						return document ? Role.FIELDS : Role.NONE;
					case "$facet":
						return document ? Role.FACET : Role.NONE;
					default:
						return Role.NONE;
				}
			case FACET:
				return array ? Role.PIPELINE : Role.NONE;
			default:
				return Role.NONE;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------

	/**
	 * The script's declared names: var, let and const names map to the chain of their initial
	 * value (so a variable holding a collection completes like one), functions to their kind.
	 */
	private static Map<String, Object> collectSymbols(final ScriptContext tree) {
		Map<String, Object> symbols = new HashMap<>();
		ParseTreeWalker.DEFAULT.walk(new ScriptBaseListener() {
			@Override
			public void enterVariableDeclarator(final ScriptParser.VariableDeclaratorContext ctx) {
				if (ctx.assignable() == null || ctx.assignable().identifier() == null) {
					return;
				}
				String name = ctx.assignable().identifier().getText();
				CommandDescriptor value = ctx.singleExpression() == null ? null
						: CommandDescriptor.fromContext(ctx.singleExpression(), Integer.MAX_VALUE);
				symbols.put(name, value != null ? value : declarationKind(ctx));
			}

			@Override
			public void enterFunctionDeclaration(final ScriptParser.FunctionDeclarationContext ctx) {
				if (ctx.identifier() != null) {
					String name = ctx.identifier().getText();
					symbols.put(name, new SymbolEntry(name, ReferenceSource.Identifier, Set.of(MongoVocabulary.FUNCTION)));
				}
			}
		}, tree);
		return symbols;
	}

	private static String declarationKind(final ScriptParser.VariableDeclaratorContext ctx) {
		if (ctx.getParent() instanceof ScriptParser.VariableDeclarationContext) {
			ScriptParser.VariableDeclarationContext declaration = (ScriptParser.VariableDeclarationContext) ctx
					.getParent();
			if (declaration.Let() != null) {
				return CompletionKinds.KIND_LET;
			}
			if (declaration.Const() != null) {
				return CompletionKinds.KIND_CONST;
			}
		}
		return CompletionKinds.KIND_VAR;
	}

	/** The last code token that ends before the offset. */
	private static Token tokenBefore(final CommonTokenStream tokens, final int offset) {
		Token found = null;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.getType() == Token.EOF || t.getStopIndex() >= offset) {
				break;
			}
			if (t.getChannel() == Token.DEFAULT_CHANNEL) {
				found = t;
			}
		}
		return found;
	}

	/** "show" or "use" as the first word of its line. */
	private static boolean isCommandWord(final CommonTokenStream tokens, final Token token) {
		if (!"show".equals(token.getText()) && !"use".equals(token.getText())) {
			return false;
		}
		Token previous = ParseUtils.getPreviousToken(tokens, token);
		return previous == null || previous.getLine() != token.getLine() || previous.getType() == ScriptLexer.SemiColon;
	}

	private static List<DatabaseReference> references(final List names) {
		List<DatabaseReference> refs = new ArrayList<>();
		if (names != null) {
			for (Object o : names) {
				if (o instanceof DatabaseReference) {
					refs.add((DatabaseReference) o);
				} else if (o != null) {
					refs.add(new DatabaseReference(o.toString(), null));
				}
			}
		}
		return refs;
	}

	private static String kindOr(final DatabaseReference ref, final String kind) {
		return ref.getKind() != null ? ref.getKind() : kind;
	}

	static boolean isIdentifier(final String name) {
		return name.matches("[A-Za-z_$][A-Za-z0-9_$]*");
	}
}
