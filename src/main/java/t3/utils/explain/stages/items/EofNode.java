package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.EofStage;

/**
 * A stage that returns no documents (EOF), e.g. for a collection that does not exist.
 */
public class EofNode extends PlanItem {

    public EofNode(EofStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "End of data";
    }

}
