package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.WarningStage;

/**
 * A stage with no item of its own (an aggregation stage, a cached plan...), shown by its name.
 */
public class CogNode extends PlanItem {

    public CogNode(WarningStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return getSource().getStage();
    }

}
