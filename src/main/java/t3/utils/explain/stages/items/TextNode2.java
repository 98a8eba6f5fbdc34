package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.TextStage;

/**
 * A $text search over the text index (TEXT, TEXT_OR).
 */
public class TextNode2 extends PlanItem {

    public TextNode2(TextStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Text search";
    }

}
