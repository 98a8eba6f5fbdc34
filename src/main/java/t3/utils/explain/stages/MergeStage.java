/*
 * An indexed stage whose diagram is one MergeNode built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.IndexedStage;
import t3.utils.explain.stages.items.MergeNode;

public class MergeStage extends IndexedStage {

    public MergeStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new MergeNode(this));
    }
}
