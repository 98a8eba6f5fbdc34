package t3.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builder for inProg operation filters
 * It has zero dependencies except Java standard library.
 */
public class CopyTarget {
	/**
	 * Each filter field has a matching *Set flag. toMap emits only flagged fields, so an explicit
	 * false is still sent.
	 */
	protected boolean allOps;
	protected boolean allOpsSet = false;

	protected String nsDatabase = "";
	protected String nsCollection = "";
	protected boolean nsSet = false;

	protected boolean waitingForLock;
	protected boolean waitingForLockSet = false;

	protected boolean active;
	protected boolean activeSet = false;

	protected Object numYields;
	protected boolean numYieldsSet = false;

	/**
	 * Array order defines the integers accepted by addOpByIndex. Reordering changes which name an
	 * index selects.
	 */
	public static final String[] OP_NAMES = {
			"none",
			"update",
			"insert",
			"query",
			"getmore",
			"remove",
			"killcursors"
	};

	protected Set ops;
	protected boolean opsSet = false;

	protected Object secsRunning = null;

	protected String clientPrefix = "";
	protected boolean clientSet = false;

	/**
	 * Returns a mutable HashMap, unlike Collections.singletonMap.
	 */
	public static Map singletonMap(String key, Object value) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put(key, value);
		return m;
	}
	public CopyTarget() {
		// A set, so adding the same operation twice yields one entry in the "$in" list.
		this.ops = new HashSet<>(4);
	}

	/**
	 * Sets the "$all" flag of the inProg filter.
	 *
	 * @param bv value of the "$all" flag
	 */
	public void setAllOps(boolean bv) {
		this.allOps = bv;
		this.allOpsSet = true;
	}

	/**
	 * Must not be null. A blank prefix leaves clientSet unchanged, and once set it is never reset.
	 */
	protected void setClientPrefix(String clientPrefix) {
		this.clientPrefix = clientPrefix.trim();
		if(!this.clientPrefix.isEmpty())
			this.clientSet = true;
	}

	/**
	 * Adds selection operating on a known operation name in an opform integer.
	 * Selection is performed on the operation's "op" field.
	 *
	 * @param opform integer number for the operation name equivalent
	 */
	public void addOpByIndex(int opform) {
		// Indexes outside 0..6 are ignored silently.
		if(opform >= 0 && opform < OP_NAMES.length)
			addOp(OP_NAMES[opform]);
	}

	/**
	 * Adds selection operating the specified operation name.
	 * Selection is performed on the operation's "op" field.
	 *
	 * @param optype operation name to select
	 */
	protected void addOp(String optype) {
		this.ops.add(optype);
		this.opsSet = true;
	}

	/**
	 * Adds selection on "none" operation type.
	 */
	public void addNone() {
		addOp("none");
	}

	/**
	 * Adds selection on "update" operation type.
	 */
	public void addUpdate() {
		addOp("update");
	}

	/**
	 * Adds selection on "insert" operation type.
	 */
	public void addInsert() {
		addOp("insert");
	}

	/**
	 * Adds selection on "query" operation type.
	 */
	public void addQuery() {
		addOp("query");
	}

	/**
	 * Adds selection on "getmore" operation type.
	 */
	public void addGetMore() {
		addOp("getmore");
	}

	/**
	 * Adds selection on "remove" operation type.
	 */
	public void addRemove() {
		addOp("remove");
	}

	/**
	 * Adds selection on "killcursors" operation type.
	 */
	public void addKillCursors() {
		addOp("killcursors");
	}

	/**
	 * Sets the selection to the exact value specified by the "numYields" filed.
	 */
	protected void setNumYields(Object numYields) {
		this.numYields = numYields;
		this.numYieldsSet = true;
	}

	/**
	 * Sets the selection to a value equal to the given number for the "numYields" filed.
	 */
	public void setNumYieldsEqual(int nyields) {
		setNumYields(nyields);
	}

	/**
	 * Sets the selection to a value (exclusively) larger than the given number for the "numYields" filed.
	 */
	public void setNumYieldsGt(int nyields) {
		// Replaces any earlier numYields condition. Equal, Gt and Lt are mutually exclusive.
		setNumYields(singletonMap("$gt", nyields));
	}

	/**
	 * Sets the selection to a value (exclusively) less than the given number for the "numYields" filed.
	 */
	public void setNumYieldsLt(int nyields) {
		setNumYields(singletonMap("$lt", nyields));
	}

	/**
	 * Sets the name space database name for the target of the selection.
	 * If setNamespaceCollection() not called then any collection within
	 * the database will be targeted.
	 *
	 * @param nsDatabase name of the database or an empty string
	 *                   for "any database" selection
	 */
	public void setNamespaceDatabase(String nsDatabase) {
		// nsSet is shared with the collection setter. Setting either one enables the "ns" filter,
		// and the other part becomes a wildcard.
		this.nsDatabase = nsDatabase.trim();
		if(!this.nsDatabase.isEmpty())
			this.nsSet = true;
	}

	/**
	 * Sets the name of the collection for the target of the selection.
	 * If setNamespaceDatabase() not called then any database with a collection
	 * of the specified name will be targeted.
	 *
	 * @param nsCollection name of the collection or an empty string
	 *                     for "any collection" selection
	 */
	public void setNamespaceCollection(String nsCollection) {
		this.nsCollection = nsCollection.trim();
		if(!this.nsCollection.isEmpty())
			this.nsSet = true;
	}

	public void setWaitingForLock(boolean waitingForLock) {
		this.waitingForLock = waitingForLock;
		this.waitingForLockSet = true;
	}

	public void setActive(boolean active) {
		this.active = active;
		this.activeSet = true;
	}

	/**
	 * Has no Set flag. Null means no filter, and a later call replaces an earlier Gt or Lt, so the
	 * two never combine.
	 */
	protected void setSecsRunning(Object secsRunning) {
		this.secsRunning = secsRunning;
	}

	/**
	 * Selects operations running for (exclusively) more than the given number of seconds.
	 * @param secsRunning
	 */
	public void setSecsRunningGt(int secsRunning) {
		setSecsRunning(singletonMap("$gt", secsRunning));
	}

	public void setSecsRunningLt(int secsRunning) {
		setSecsRunning(singletonMap("$lt", secsRunning));
	}

	/**
	 * Returns a Map object that can be serialized into JSON and passed to a inProg query.
	 *
	 * @return a map representing the current filter state
	 */
	public Map toMap() {
		Map m = new HashMap();

		if (allOpsSet) {
			m.put("$all", this.allOps);
		}

		if (this.nsSet) {
			// Names are inserted into the regex unquoted. Example: database "test" with no
			// collection gives ^test\..*, and collection "users" alone gives ^[^.]*\.users.
			m.put("ns", java.util.regex.Pattern.compile("^" +
					(this.nsDatabase.isEmpty() ? "[^.]*" : this.nsDatabase) +
					"\\." +
					(this.nsCollection.isEmpty() ? ".*" : this.nsCollection)));
		}
		if (this.secsRunning != null) {
			m.put("secs_running", this.secsRunning);
		}

		if (this.waitingForLockSet) {
			m.put("waitingForLock", this.waitingForLock);
		}

		if (this.activeSet) {
			m.put("active", this.active);
		}

		if (this.numYieldsSet) {
			m.put("numYields", this.numYields);
		}

		if (this.opsSet) {
			// Produces {"op": {"$in": [...]}} from the collected names.
			m.put("op", singletonMap("$in", this.ops));
		}

		if (this.clientSet) {
			// A prefix match, inserted as regex text. For example, "10.0" yields ^10.0.*.
			m.put("client", java.util.regex.Pattern.compile("^" + this.clientPrefix + ".*"));
		}
		return m;
	}

	@Override
	public String toString() {
		return toMap().toString();
	}
}
