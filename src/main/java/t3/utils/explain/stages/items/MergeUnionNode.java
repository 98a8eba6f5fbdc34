package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.MergeUnionStage;

/**
 * Unites the results of the shards (SHARD_MERGE).
 */
public class MergeUnionNode extends PlanItem {

    public MergeUnionNode(MergeUnionStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Shard merge";
    }

}
