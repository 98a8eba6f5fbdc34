package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.MultiIteratorStage;

/**
 * Passes on the first documents only (LIMIT).
 */
public class TopItemsNode extends PlanItem {

    public TopItemsNode(MultiIteratorStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Limit\n" + getSource().getDetails().get("limitAmount", (Object) "");
    }

}
