package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.TextNode2;

/**
 * A text stage is shown as a single TextNode2.
 */
public class TextStage extends ListStage {

    public TextStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new TextNode2(this));
    }
}
