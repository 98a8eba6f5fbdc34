package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.FilterKeyStage;

/**
 * Merges inputs that are each sorted into one sorted stream (SORT_MERGE).
 */
public class SortMergeNode extends PlanItem {

    public SortMergeNode(FilterKeyStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sort merge";
    }

}
