package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.OrNode;

/**
 * A union stage is shown as a single OrNode.
 */
public class UnionStage extends ListStage {

    public UnionStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new OrNode(this));
    }
}
