package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.DocumentStage;

/**
 * The explain of a query the server could not plan.
 */
public class CancelNode extends PlanItem {

    public CancelNode(DocumentStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Explain failed";
    }

}
