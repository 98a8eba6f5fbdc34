package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.LimitStage;

/**
 * A sort with a limit keeps only that many documents in its buffer.
 */
public class SortBufferNode extends PlanItem {

    public SortBufferNode(LimitStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Keep top\n" + ((LimitStage) getSource()).getLimitAmount();
    }

}
