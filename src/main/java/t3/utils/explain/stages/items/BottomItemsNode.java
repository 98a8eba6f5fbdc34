package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.SortBufferStage;

/**
 * Drops the first documents (SKIP).
 */
public class BottomItemsNode extends PlanItem {

    public BottomItemsNode(SortBufferStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Skip\n" + getSource().getDetails().get("skipAmount", (Object) "");
    }

}
