package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.SortKeyStage;

/**
 * Computes the sort key of each document for the sort that follows (SORT_KEY_GENERATOR).
 */
public class SortKeyNode extends PlanItem {

    public SortKeyNode(SortKeyStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sort key\ngenerator";
    }

}
