package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.SubplanStage;

/**
 * Plans each branch of a rooted $or on its own (SUBPLAN).
 */
public class SubplanNode extends PlanItem {

    public SubplanNode(SubplanStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Subplan";
    }

}
