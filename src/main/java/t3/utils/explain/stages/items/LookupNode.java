package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.LookupStage;

/**
 * An aggregation $lookup, joining documents into the field shown.
 */
public class LookupNode extends PlanItem {

    private final String field;

    public LookupNode(String field, LookupStage stage) {
        super(stage);
        this.field = field;
    }

    @Override
    public String getTitle() {
        return "Lookup\n" + field;
    }

}
