package app.compare.sync.ui.model;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import app.util.model.CollectionInfo;
import t3.utils.swt.WidgetUtils;

/**
 * One comparison of a compare-and-sync set: its configuration, and while the setup is shown, the
 * tree items of its source and target collections and the colour that marks the pair in both
 * trees and in the table.
 */
public class ComparisonEntry extends ComparisonConfig {

    private final TreeItem leftItem;
    private final TreeItem rightItem;
    private final Color color;

    /**
     * A new pair of the collections shown by the two tree items.
     */
    public ComparisonEntry(TreeItem leftItem, String sourceFilter, String sourceProjection, TreeItem rightItem, String targetFilter,
            String targetProjection, boolean matchOnId, MatchRuleList matchFields, FieldFilterMode compareMode,
            MatchRuleList comparisonFields, MatchRuleList ignoredFields, List variants) {
        super(configOf(leftItem, sourceFilter, sourceProjection), configOf(rightItem, targetFilter, targetProjection), matchOnId,
                matchFields, compareMode, comparisonFields, ignoredFields);
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.color = pick(variants, getSourceConfig(), getTargetConfig());
    }

    /**
     * A saved comparison tied to the tree items found for it again.
     */
    public ComparisonEntry(TreeItem leftItem, CollectionConfig sourceConfig, TreeItem rightItem, CollectionConfig targetConfig,
            boolean matchOnId, MatchRuleList matchFields, FieldFilterMode compareMode, MatchRuleList comparisonFields,
            MatchRuleList ignoredFields, int batchSize, boolean numbersEqual, boolean compareFloatsWithTolerance,
            double floatComparisonTolerance, List variants, boolean treatNullAsMissing) {
        super(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields, batchSize,
                numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance, treatNullAsMissing);
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.color = pick(variants, sourceConfig, targetConfig);
    }

    /**
     * A saved comparison not yet tied to any tree.
     */
    public ComparisonEntry(ComparisonConfig config) {
        super(config.getSourceConfig(), config.getTargetConfig(), config.isMatchOnId(), config.getMatchFields(),
                config.getCompareMode(), config.getComparisonFields(), config.getIgnoredFields(), config.getBatchSize(),
                config.isNumbersEqual(), config.isCompareFloatsWithTolerance(), config.getFloatComparisonTolerance(),
                config.isTreatNullAsMissing());
        this.leftItem = null;
        this.rightItem = null;
        this.color = null;
    }

    private static CollectionConfig configOf(TreeItem item, String filter, String projection) {
        CollectionInfo collection = (CollectionInfo) item.getData();
        return new CollectionConfig(collection.getDatabase().getConnectionId(), collection.getDatabase().getName(),
                collection.getName(), filter, projection);
    }

    /** The same pair always gets the same of the set's colours. */
    private static Color pick(List variants, CollectionConfig source, CollectionConfig target) {
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        int index = Math.floorMod(Objects.hash(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(),
                target.getConnectionId(), target.getDatabaseName(), target.getCollectionName()), variants.size());
        return (Color) variants.get(index);
    }

    public TreeItem getLeftItem() {
        return leftItem;
    }

    public TreeItem getRightItem() {
        return rightItem;
    }

    public Color getColor() {
        return color;
    }

    /** Whether both collections are still shown in the trees, so the comparison can run. */
    public boolean isValid() {
        return WidgetUtils.isUsable(leftItem) && WidgetUtils.isUsable(rightItem);
    }

    /**
     * Whether the pair compares two different selections; a collection compared with itself
     * under the same filter is marked as a mistake.
     */
    public boolean isDifferent() {
        return !getSourceConfig().equals(getTargetConfig());
    }
}
