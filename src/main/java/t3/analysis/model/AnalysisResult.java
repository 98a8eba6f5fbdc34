package t3.analysis.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;

import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;

/**
 * The outcome of one schema analysis: the schema tree built from the documents read, and how
 * they were read (source, query, sort, mode, limit, times). Saved to and opened from analysis
 * files (gzip-compressed Java serialization); the live connection is not saved.
 */
public class AnalysisResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The schema tree as the report writers read it.
	 */
	public static final class Schema implements Serializable {
		private static final long serialVersionUID = 1L;
		private final FieldNode root = FieldNode.createRoot();

		/** The analysed documents' own type node, which holds the top-level fields. */
		public ObjectTypeNode getRoot() {
			return root.getObjectNode();
		}
	}

	public final Schema schema = new Schema();
	/** The root field: it stands for the documents and is counted once per document. */
	public final FieldNode root = schema.root;

	private AnalysisSource source;
	private Document query = new Document();
	private Document sort = new Document();
	private AnalysisMode mode;
	private int limit;
	private boolean flatArrays;
	private Date startDate;
	private Date endDate;
	private long totalCount;
	private boolean aborted;
	private boolean failed;
	private transient String folder = "";
	private transient String fileName = "";

	public AnalysisResult(AnalysisSource source) {
		this.source = source;
	}

	/** Reads a result saved with {@link #save(String)}. */
	public static AnalysisResult load(String path) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(
				new GZIPInputStream(new BufferedInputStream(new FileInputStream(path))))) {
			final AnalysisResult result = (AnalysisResult) in.readObject();
			result.folder = "";
			result.fileName = "";
			return result;
		}
	}

	public void save(String path) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(path))))) {
			out.writeObject(this);
		}
	}

	/**
	 * Finishes the tree once no more documents come: each field's share of the analysed
	 * documents is worked out from the counts. Safe to call more than once.
	 */
	public void complete() {
		final long documents = root.getCount();
		final Deque<FieldNode> pending = new ArrayDeque<>();
		pending.push(root);
		while (!pending.isEmpty()) {
			final FieldNode field = pending.pop();
			field.setGlobalProbability(documents == 0 ? 0 : (double) field.getCount() / documents);
			for (TypeNode type : field.getTypes()) {
				type.getChildren().forEach(pending::push);
			}
		}
	}

	public AnalysisSource getSource() {
		return source;
	}

	public void setSource(AnalysisSource source) {
		this.source = source;
	}

	/** The source, whose query and sort texts the worker records as typed. */
	public AnalysisSource getSettings() {
		return source;
	}

	public String getDatabaseName() {
		return source.getDatabase();
	}

	public String getDatabase() {
		return source.getDatabase();
	}

	public String getCollectionName() {
		return source.getCollection();
	}

	public String getCollection() {
		return source.getCollection();
	}

	public String getConnectionName() {
		return source.getConnectionName();
	}

	/** The id of the connection the documents were read through, to find it again; may be null. */
	public UUID getConnectionInfo() {
		return source.getConnectionId().orElse(null);
	}

	/** The parsed query the documents were filtered with (empty for all documents). */
	public Object getQuery() {
		return query;
	}

	public void setQuery(Document query) {
		this.query = query;
	}

	public Document getSort() {
		return sort;
	}

	public void setSort(Document sort) {
		this.sort = sort;
	}

	public AnalysisMode getMode() {
		return mode;
	}

	public void setMode(AnalysisMode mode) {
		this.mode = mode;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isFlatArrays() {
		return flatArrays;
	}

	public void setFlatArrays(boolean flatArrays) {
		this.flatArrays = flatArrays;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/** How many documents the collection held when the analysis ran. */
	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
