package t3.analysis.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.bson.Document;

import app.report.model.AttributeSummary;
import app.report.model.ExportBase;
import app.report.model.ExportReport;
import app.report.model.FieldsSummary;
import app.report.model.MemberSummary;
import app.report.model.TypedSummary;
import app.utils.document.FieldType;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;

/**
 * The outcome of one schema analysis: the schema tree built from the documents read, and how
 * they were read (source, query, sort, mode, limit, times). Saved to and opened from analysis
 * files as the XML export report ({@link ExportReport}); the live connection is not saved, only its
 * id and name.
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
	public static AnalysisResult load(String path) throws IOException {
		final ExportReport report;
		try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
			report = ExportBase.load(in);
		}
		final AnalysisSource source = new AnalysisSource(report.database, report.collection, report.isView);
		source.restoreConnection(report.connectionInfoId.isEmpty() ? null : UUID.fromString(report.connectionInfoId),
				report.connectionInfo);
		source.setQueryText(report.queryBase);
		source.setSortText(report.sortBase);
		final AnalysisResult result = new AnalysisResult(source);
		result.query = Document.parse(report.queryBase);
		result.sort = Document.parse(report.sortBase);
		result.mode = report.limit.isEmpty() ? null : AnalysisMode.valueOf(report.limit);
		result.limit = report.docLimit;
		result.flatArrays = report.isOmitArrayElements;
		result.startDate = report.startTimestamp;
		result.endDate = report.endTimestamp;
		result.totalCount = report.totalDocs;
		result.aborted = report.isAborted;
		result.failed = report.isError;
		restore(report.topLevelDoc, result.root::addType);
		return result;
	}

	/** Writes the result as an export report: how the documents were read, and the schema tree. */
	public void save(String path) throws IOException {
		final ExportReport report = new ExportReport();
		report.topLevelDoc = toSummary(root);
		report.connectionInfoId = Objects.toString(getConnectionInfo(), "");
		report.connectionInfo = Objects.toString(getConnectionName(), "");
		report.database = getDatabase();
		report.collection = getCollection();
		report.isView = source.isView();
		report.startTimestamp = startDate;
		report.endTimestamp = endDate;
		report.path = Objects.toString(new File(path).getParent(), "");
		report.file = new File(path).getName();
		report.isSaved = true;
		report.queryBase = query.toJson();
		report.sortBase = sort.toJson();
		report.limit = mode == null ? "" : mode.name();
		report.docLimit = limit;
		report.isOmitArrayElements = flatArrays;
		report.isAborted = aborted;
		report.isError = failed;
		report.totalDocs = totalCount;
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
			report.saveTo(out);
		}
	}

	/** A field as the report holds it: its counts and comments, and a summary per type, in order. */
	private static MemberSummary toSummary(FieldNode field) {
		final MemberSummary member = new MemberSummary();
		member.name = field.getKey();
		member.internalType = "field";
		member.count = field.getCount();
		member.globalProbability = field.getGlobalProbability();
		member.comments = field.getComments();
		member.instances = new LinkedHashMap<>();
		for (TypeNode type : field.getTypes()) {
			final TypedSummary summary = type instanceof ObjectTypeNode ? new FieldsSummary()
					: type instanceof ArrayTypeNode ? new AttributeSummary() : new TypedSummary();
			summary.type = type.getType().name();
			summary.count = type.getCount();
			summary.summaries.addAll(type.getExamples());
			if (summary instanceof FieldsSummary) {
				((FieldsSummary) summary).fields = new LinkedHashMap<>();
			}
			for (FieldNode child : type.getChildren()) {
				if (summary instanceof FieldsSummary) {
					((FieldsSummary) summary).fields.put(child.getKey(), toSummary(child));
				} else {
					((AttributeSummary) summary).elements.add(toSummary(child));
				}
			}
			member.instances.put(summary.type, summary);
		}
		return member;
	}

	/**
	 * Rebuilds a saved field: add gives the field's node for a type (made under the parent on first
	 * use), whose counts, examples and children then come from the summary.
	 */
	private static void restore(MemberSummary member, Function<FieldType, TypeNode> add) {
		for (Object value : member.instances.values()) {
			final TypedSummary summary = (TypedSummary) value;
			final TypeNode type = add.apply(FieldType.valueOf(summary.type));
			type.setCount(summary.count);
			type.setExamples(new ArrayList<>(summary.summaries));
			type.getField().setCount(member.count);
			type.getField().setGlobalProbability(member.globalProbability);
			type.getField().setComments(member.comments);
			if (summary instanceof FieldsSummary) {
				for (Object field : ((FieldsSummary) summary).fields.values()) {
					final MemberSummary child = (MemberSummary) field;
					restore(child, t -> ((ObjectTypeNode) type).addField(child.name, t));
				}
			} else if (summary instanceof AttributeSummary) {
				final ArrayTypeNode array = (ArrayTypeNode) type;
				for (Object element : ((AttributeSummary) summary).elements) {
					final MemberSummary child = (MemberSummary) element;
					restore(child, FieldNode.ELEMENT_TYPES_KEY.equals(child.name) ? array::addElementType
							: t -> array.addElement(t, Integer.parseInt(child.name)));
				}
			}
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
