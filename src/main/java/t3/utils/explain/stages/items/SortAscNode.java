package t3.utils.explain.stages.items;

import org.bson.Document;

import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.LimitStage;

/**
 * Sorts the documents in memory (SORT) by the sort pattern.
 */
public class SortAscNode extends PlanItem {

    public SortAscNode(LimitStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sort\n" + getSource().getDetails().get("sortPattern", new Document()).toJson();
    }

}
