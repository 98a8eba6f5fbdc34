/*
 * Wraps a ComparisonSet as a persistable BaseUnit; it is not an ImportUnit and is not handled by
 * ImportUnit.deserialize. toMap stores the set under "comparisonSet" with the version under an
 * upper-case "VERSION" key. fromMap picks the current reader for "1.0.1" or the legacy reader for
 * "1.0.0". The legacy reader builds a ComparisonSet from single source and target connection ids
 * plus a list of per-comparison configs.
 */
package t3.utils.export.importunit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.compare.sync.ui.ComparisonSet;
import app.compare.sync.ui.model.ComparisonEntry;
import app.evnorio.ComparisonConfig;
import t3.persistence.BaseUnit;

public class DcsUnit extends BaseUnit {

    private static final String VERSION = "1.0.1";
    private ComparisonSet comparisonSet;

    public DcsUnit(ComparisonSet comparisonSet) {
        this.comparisonSet = comparisonSet;
    }

    public ComparisonSet getComparisonSet() {
        return comparisonSet;
    }

    public List getSourceConnectionIds() {
        return comparisonSet.getSourceConnectionIds();
    }

    public List getTargetConnectionIds() {
        return comparisonSet.getTargetConnectionIds();
    }

    @Override
    public Map toMap() {
        Map result = new LinkedHashMap();
        result.put("VERSION", VERSION);
        result.put("type", "DCSUnit");
        result.put("comparisonSet", comparisonSet.toMap());
        return result;
    }

    public static DcsUnit fromMap(Map unit) {
        // A missing or non-String VERSION is treated as the current version "1.0.1", so such maps
        // go to fromCurrentMap.
        Object version = unit.get("VERSION");
        String versionString = "1.0.1";
        if (version instanceof String) {
            versionString = (String) version;
        }
        if (versionString.equals("1.0.1")) {
            return fromCurrentMap(unit);
        } else if (versionString.equals("1.0.0")) {
            return fromLegacyMap(unit);
        }
        throw new IllegalArgumentException("Could not deserialize DCS. Unknown version number");
    }

    private static DcsUnit fromCurrentMap(Map unit) {
        // A parse failure is logged and yields a unit with an empty ComparisonSet, so a damaged
        // entry loads as empty instead of aborting.
        try {
            return new DcsUnit(ComparisonSet.fromMap((Map) unit.get("comparisonSet")));
        } catch (Exception e) {
            Logger.error(e);
            return new DcsUnit(new ComparisonSet());
        }
    }

    /**
     * Legacy maps hold at most one source and one target connection id; each is wrapped in a
     * one-element list to fit the multi-connection ComparisonSet.
     */
    public static DcsUnit fromLegacyMap(Map unit) {
        ComparisonSet comparisonSet = new ComparisonSet();

        UUID sourceConnectionId = null;
        if (unit.containsKey("sourceConnectionId")) {
            sourceConnectionId = UUID.fromString((String) unit.get("sourceConnectionId"));
            comparisonSet.setSourceConnectionIds(List.of(UUID.fromString((String) unit.get("sourceConnectionId"))));
        }

        UUID targetConnectionId = null;
        if (unit.containsKey("targetConnectionId")) {
            targetConnectionId = UUID.fromString((String) unit.get("targetConnectionId"));
            comparisonSet.setTargetConnectionIds(List.of(UUID.fromString((String) unit.get("targetConnectionId"))));
        }

        List comparisons = new ArrayList();
        // "comparisonConfigs" must be present as a list of maps. Each config is converted with the
        // same source and target ids, and configs that ComparisonConfig.fromVersionedMap returns
        // null for are skipped.
        for (Map dcsConfig : (List<Map>) unit.get("comparisonConfigs")) {
            ComparisonConfig config = ComparisonConfig.fromVersionedMap(dcsConfig, sourceConnectionId, targetConnectionId);
            if (config == null) {
                continue;
            }
            comparisons.add(new ComparisonEntry(config));
        }

        comparisonSet.setComparisons(comparisons);

        return new DcsUnit(comparisonSet);
    }

    @Override
    public String describe() {
        return comparisonSet.describe();
    }
}
