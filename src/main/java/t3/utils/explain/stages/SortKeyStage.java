/*
 * A list stage whose diagram is one SortKeyNode built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.SortKeyNode;

public class SortKeyStage extends ListStage {

    public SortKeyStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new SortKeyNode(this));
    }
}
