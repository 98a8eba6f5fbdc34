/*
 * A composite stage whose diagram is one MergeUnionNode built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.CompositeStage;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.stages.items.MergeUnionNode;

public class MergeUnionStage extends CompositeStage {

    public MergeUnionStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new MergeUnionNode(this));
    }
}
