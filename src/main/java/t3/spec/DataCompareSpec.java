package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.compare.sync.ui.ComparisonSet;
import app.task.ui.TaskType;

/**
 * A saved compare and sync task: the collections compared, on the source and target
 * connections, as a comparison set.
 */
public class DataCompareSpec extends Spec {

    private final ComparisonSet comparisonSet;

    public DataCompareSpec(UUID uuid, String name, Map<String, Object> settings, ComparisonSet comparisonSet) {
        super(TaskType.DCS, uuid, name, settings);
        this.comparisonSet = comparisonSet;
    }

    public ComparisonSet getComparisonSet() {
        return comparisonSet;
    }

    @Override
    public DataCompareSpec duplicate() {
        return new DataCompareSpec(getUuid(), getName(), getSettings(), comparisonSet.copy());
    }
}
