package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.SubplanNode;

/**
 * A subplan stage is shown as a single SubplanNode.
 */
public class SubplanStage extends ListStage {

    public SubplanStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new SubplanNode(this));
    }
}
