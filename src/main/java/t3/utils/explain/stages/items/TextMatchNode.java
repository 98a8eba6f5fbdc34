package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.TextMatchStage;

/**
 * Tests the documents of a text search against its phrases and negations (TEXT_MATCH).
 */
public class TextMatchNode extends PlanItem {

    public TextMatchNode(TextMatchStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Text match";
    }

}
