package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.stages.LookupStage;
import t3.utils.explain.stages.WarningStage;

/**
 * A parsed explain document: the document as the server sent it and the stage its plan ends
 * with (the root of the stage tree, null when the document records no plan).
 */
public abstract class CopyFormat {

    private final Document document;
    private QueryPlan root = null;

    protected CopyFormat(Document document) {
        this.document = document;
    }

    /**
     * Reads an explain document: a find/count explain ("queryPlanner"), an aggregation explain
     * (a "stages" list) or, failing both, the document as one stage.
     */
    public static CopyFormat parse(Document document, ExplainEntry entry) {
        if (document.get("queryPlanner") instanceof Document) {
            return new QueryPlannerPlan(document, entry);
        }
        if (document.get("stages") instanceof List) {
            return new StagesPlan(document, entry);
        }
        return new SinglePlan(document, entry);
    }

    /**
     * Chains the stages of an aggregation explain: each stage takes the one before it as its
     * input, starting from input (null for none), and the last becomes the root. A "$cursor"
     * stage brings the find plan the pipeline starts from; "$lookup" is shown as a lookup into
     * its "as" field; any other stage as a generic stage named by its operator.
     */
    static QueryPlan parseStages(List<Document> stages, ExplainEntry entry, QueryPlan input) {
        QueryPlan plan = input;
        if (stages == null) {
            return plan;
        }
        for (Document stage : stages) {
            String name = stage.keySet().stream().filter(k -> k.startsWith("$")).findFirst().orElse("Unknown");
            QueryPlan next;
            if (name.equals("$cursor") && stage.get(name) instanceof Document) {
                next = new QueryPlannerPlan(stage.get(name, Document.class), entry).getPlan();
            } else {
                Document fragment = new Document(stage);
                fragment.putIfAbsent("stage", name);
                Object spec = stage.get(name);
                if (name.equals("$lookup") && spec instanceof Document) {
                    next = new LookupStage(entry, ((Document) spec).getString("as"), fragment);
                } else {
                    next = new WarningStage(entry, fragment);
                }
            }
            if (next == null) {
                continue;
            }
            if (plan != null) {
                next.addInput(plan);
            }
            plan = next;
        }
        return plan;
    }

    /** The explain document as received. */
    public Document getDocument() {
        return document;
    }

    /** The last stage of the plan, or null when none was recorded. */
    public QueryPlan getPlan() {
        return root;
    }

    protected void setRoot(QueryPlan root) {
        this.root = root;
    }

    /** True when the explain holds no plan to draw. */
    public boolean isFailed() {
        return root == null;
    }

    /** True when the server reported an error for the explain. */
    public boolean hasError() {
        return root instanceof DocumentStage && ((DocumentStage) root).isFailed();
    }

}
