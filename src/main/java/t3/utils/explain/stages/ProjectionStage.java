/*
 * A list stage whose diagram is one ProjectionNode2 built from this stage.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.ProjectionNode2;

public class ProjectionStage extends ListStage {

    public ProjectionStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public java.util.List buildNodes() {
        return List.of(new ProjectionNode2(this));
    }
}
