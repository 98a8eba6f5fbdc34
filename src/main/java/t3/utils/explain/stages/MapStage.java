/*
 * A filtered stage that keeps the entry's display name. Its diagram is a MapNode, with a
 * FilterNode in front when a filter exists.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.stages.items.MapNode;

public class MapStage extends FilteredStage {

    private final String displayName;

    public MapStage(ExplainEntry source, Document document) {
        super(source, document);

        displayName = source.getDisplayName();
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    protected List buildChildNodes() {
        // A mutable list lets FilteredStage prepend the FilterNode.
        return Lists.newArrayList(new MapNode(this));
    }
}
