package t3.utils.explain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.stages.BottomItemsStage;
import t3.utils.explain.stages.CollectionScan;
import t3.utils.explain.stages.EofStage;
import t3.utils.explain.stages.FilterKeyStage;
import t3.utils.explain.stages.IdIndexScan;
import t3.utils.explain.stages.IndexScan;
import t3.utils.explain.stages.LeftJoinStage;
import t3.utils.explain.stages.LimitStage;
import t3.utils.explain.stages.MapStage;
import t3.utils.explain.stages.MergeStage;
import t3.utils.explain.stages.MergeUnionStage;
import t3.utils.explain.stages.MultiIteratorStage;
import t3.utils.explain.stages.OrStage;
import t3.utils.explain.stages.ProjectionStage;
import t3.utils.explain.stages.SortBufferStage;
import t3.utils.explain.stages.SortKeyStage;
import t3.utils.explain.stages.SortMergeStage;
import t3.utils.explain.stages.StageNode;
import t3.utils.explain.stages.SubplanStage;
import t3.utils.explain.stages.TextMatchStage;
import t3.utils.explain.stages.TextStage;
import t3.utils.explain.stages.UnionStage;
import t3.utils.explain.stages.WarningStage;

/**
 * One stage of an explained plan: its figures from the explain document, the stages feeding it
 * (its children, drawn to its right) and the plan items it is shown as.
 */
public abstract class QueryPlan {

    private final ExplainEntry entry;
    private final Document document;
    private Document details;
    private final List<QueryPlan> inputs = new ArrayList<>();
    private List<PlanItem> items = null;

    private String stage;
    private long nReturned = -1;
    private long works = -1;
    private long advanced = -1;
    private long needTime = -1;
    private long needYield = -1;
    private long executionTimeMillis = -1;
    private long keysExamined = -1;
    private long docsExamined = -1;

    protected QueryPlan(ExplainEntry entry, Document document) {
        this.entry = entry;
        this.document = document;
        copyWithoutInputs(document);
    }

    /**
     * Builds the stage for one node of a winning plan or of executionStats.executionStages, by
     * its "stage" name; names without a class of their own are shown as a generic stage. A null
     * document (no plan recorded) gives null. The slot-based engine nests the classic tree under
     * "queryPlan", which is read instead.
     */
    public static QueryPlan parse(ExplainEntry entry, Document document) {
        if (document == null) {
            return null;
        }
        if (!document.containsKey("stage") && document.get("queryPlan") instanceof Document) {
            return parse(entry, document.get("queryPlan", Document.class));
        }
        String stage = document.getString("stage");
        switch (stage == null ? "" : stage) {
            case "COLLSCAN":
                return new IndexScan(entry, document);
            case "FETCH":
                return new CollectionScan(entry, document);
            case "IXSCAN":
            case "COUNT_SCAN":
            case "DISTINCT_SCAN":
                return new StageNode(entry, document);
            case "IDHACK":
                return new IdIndexScan(entry, document);
            case "EOF":
                return new EofStage(entry, document);
            case "GEO_NEAR_2D":
            case "GEO_NEAR_2DSPHERE":
                return new MapStage(entry, document);
            case "LIMIT":
                return new MultiIteratorStage(entry, document);
            case "SKIP":
                return new SortBufferStage(entry, document);
            case "SORT":
                return new LimitStage(entry, document);
            case "SORT_KEY_GENERATOR":
                return new SortKeyStage(entry, document);
            case "SORT_MERGE":
                return new FilterKeyStage(entry, document);
            case "AND_HASH":
            case "AND_SORTED":
                return new MergeStage(entry, document);
            case "SHARD_MERGE":
            case "SHARD_MERGE_SORT":
                return new MergeUnionStage(entry, document);
            case "OR":
                return new UnionStage(entry, document);
            case "MULTI_ITERATOR":
                return new OrStage(entry, document);
            case "PROJECTION":
            case "PROJECTION_DEFAULT":
                return new ProjectionStage(entry, document);
            case "PROJECTION_SIMPLE":
            case "PROJECTION_COVERED":
                return new SortMergeStage(entry, document);
            case "SHARDING_FILTER":
                return new LeftJoinStage(entry, document);
            case "EQ_LOOKUP":
                return new BottomItemsStage(entry, document);
            case "SUBPLAN":
                return new SubplanStage(entry, document);
            case "TEXT":
            case "TEXT_OR":
                return new TextStage(entry, document);
            case "TEXT_MATCH":
                return new TextMatchStage(entry, document);
            default:
                return new WarningStage(entry, document);
        }
    }

    /** The plan items this stage is shown as, in drawing order (left to right). */
    public abstract List<PlanItem> buildNodes();

    public ExplainEntry getEntry() {
        return entry;
    }

    /** The stage document as found in the explain output, inputs included. */
    public Document getDocument() {
        return document;
    }

    /**
     * Keeps the stage's own fields as its details; stages with inputs drop them first.
     */
    protected void copyWithoutInputs(Document original) {
        this.details = original;
    }

    /** The stage's own fields, without its input stages. */
    public Document getDetails() {
        return details;
    }

    /** The JSON fragment of this stage, as "View original JSON fragment" shows it. */
    public Document toDocument() {
        return details;
    }

    protected void addInput(QueryPlan input) {
        if (input != null) {
            inputs.add(input);
        }
    }

    /** The stages feeding this one. */
    public List<QueryPlan> getChildren() {
        return Collections.unmodifiableList(inputs);
    }

    /** Built once, on first use, since items hold their stage's figures. */
    public List<PlanItem> getItems() {
        if (items == null) {
            items = new ArrayList<>(buildNodes());
        }
        return items;
    }

    /** Documents this stage passed on (nReturned); -1 when the explain has no statistics. */
    public long getDocumentCount() {
        return nReturned;
    }

    /**
     * Milliseconds this stage added on top of its inputs: its executionTimeMillisEstimate less
     * the largest of its inputs' (they run interleaved, not one after another); -1 without
     * statistics.
     */
    public long getAddedMillis() {
        if (executionTimeMillis < 0) {
            return -1;
        }
        long inputMillis = 0;
        for (QueryPlan input : inputs) {
            inputMillis = Math.max(inputMillis, input.getExecutionTimeMillis());
        }
        return Math.max(0, executionTimeMillis - inputMillis);
    }

    public String getStage() {
        return stage;
    }

    protected void setStage(String stage) {
        this.stage = stage;
    }

    public long getNReturned() {
        return nReturned;
    }

    protected void setNReturned(long nReturned) {
        this.nReturned = nReturned;
    }

    public long getWorks() {
        return works;
    }

    protected void setWorks(long works) {
        this.works = works;
    }

    public long getAdvanced() {
        return advanced;
    }

    protected void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return needTime;
    }

    protected void setNeedTime(long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return needYield;
    }

    protected void setNeedYield(long needYield) {
        this.needYield = needYield;
    }

    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }

    protected void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getKeysExamined() {
        return keysExamined;
    }

    protected void setKeysExamined(long keysExamined) {
        this.keysExamined = keysExamined;
    }

    public long getDocsExamined() {
        return docsExamined;
    }

    protected void setDocsExamined(long docsExamined) {
        this.docsExamined = docsExamined;
    }

}
