package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.BottomItemsStage;

/**
 * Joins each document with the documents of another collection whose field equals its own (EQ_LOOKUP).
 */
public class LeftJoinNode extends PlanItem {

    public LeftJoinNode(BottomItemsStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Equality lookup";
    }

}
