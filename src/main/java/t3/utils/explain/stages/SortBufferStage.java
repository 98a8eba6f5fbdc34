/*
 * A list stage whose diagram is one BottomItemsNode built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.BottomItemsNode;

public class SortBufferStage extends ListStage {

    public SortBufferStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new BottomItemsNode(this));
    }
}
