/*
 * An indexed stage whose diagram is one LeftJoinNode built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.IndexedStage;
import t3.utils.explain.stages.items.LeftJoinNode;

public class BottomItemsStage extends IndexedStage {

    public BottomItemsStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        // List.of is immutable, so callers cannot add nodes to this result.
        return List.of(new LeftJoinNode(this));
    }
}
