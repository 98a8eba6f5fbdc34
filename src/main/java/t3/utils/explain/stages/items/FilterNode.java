package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.FilteredStage;

/**
 * Documents of the stage tested against its filter.
 */
public class FilterNode extends PlanItem {

    public FilterNode(FilteredStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Filter";
    }

}
