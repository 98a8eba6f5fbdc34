package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.CogNode;

/**
 * Despite its name, this stage is shown as a CogNode.
 */
public class WarningStage extends ListStage {

    public WarningStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public List buildNodes() {
        return List.of(new CogNode(this));
    }
}
