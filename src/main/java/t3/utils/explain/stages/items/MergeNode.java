package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.MergeStage;

/**
 * Intersects the results of several index scans (AND_HASH, AND_SORTED).
 */
public class MergeNode extends PlanItem {

    public MergeNode(MergeStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "AND_SORTED".equals(getSource().getStage()) ? "Sorted\nintersection" : "Index\nintersection";
    }

}
