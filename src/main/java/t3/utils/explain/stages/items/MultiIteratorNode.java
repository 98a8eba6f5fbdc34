package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.OrStage;

/**
 * Reads from several cursors in turn (MULTI_ITERATOR).
 */
public class MultiIteratorNode extends PlanItem {

    public MultiIteratorNode(OrStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Multi iterator";
    }

}
