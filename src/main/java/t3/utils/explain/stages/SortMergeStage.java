/*
 * A list stage whose diagram is one ProjectionNode3 built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.ProjectionNode3;

public class SortMergeStage extends ListStage {

    public SortMergeStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new ProjectionNode3(this));
    }
}
