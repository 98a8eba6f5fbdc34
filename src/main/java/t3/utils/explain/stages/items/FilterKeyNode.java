package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.LeftJoinStage;

/**
 * Drops documents that do not belong to this shard (SHARDING_FILTER).
 */
public class FilterKeyNode extends PlanItem {

    public FilterKeyNode(LeftJoinStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Shard filter";
    }

}
