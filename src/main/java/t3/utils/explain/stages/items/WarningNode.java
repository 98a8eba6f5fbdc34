package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.DocumentStage;

/**
 * An explain document that records no plan.
 */
public class WarningNode extends PlanItem {

    public WarningNode(DocumentStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "No plan";
    }

}
