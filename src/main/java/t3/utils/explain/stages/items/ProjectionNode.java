package t3.utils.explain.stages.items;

import t3.utils.explain.PlanItem;
import t3.utils.explain.QueryPlan;

/**
 * Reshapes the documents by the query's projection (PROJECTION_*).
 */
public class ProjectionNode extends PlanItem {

    public ProjectionNode(QueryPlan stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }

}
