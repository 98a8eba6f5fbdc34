package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.UnionStage;

/**
 * Unites the results of the branches of an $or, dropping duplicates (OR).
 */
public class OrNode extends PlanItem {

    public OrNode(UnionStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Union (OR)";
    }

}
