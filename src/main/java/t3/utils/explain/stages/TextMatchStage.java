package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.TextMatchNode;

/**
 * A text match stage is shown as a single TextMatchNode.
 */
public class TextMatchStage extends ListStage {

    public TextMatchStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new TextMatchNode(this));
    }
}
