package t3.eldanex.gui.q.reschema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.eldanex.gui.query.step.PipelineStep;

/**
 * What one reschema unit does: the filter and fetch options that select its source documents, the
 * collection its documents are written to, and the steps that reshape each document on the way.
 */
public class ReschemaSettings {

    /** A filter that matches every document. */
    private static final String ALL_DOCUMENTS = "{}";

    private String query = ALL_DOCUMENTS;
    private String targetCollectionName;
    private FetchOptions options = new FetchOptions();
    private final List<PipelineStep> steps = new ArrayList<>();

    public ReschemaSettings() {
    }

    public ReschemaSettings(String targetCollectionName) {
        this.targetCollectionName = targetCollectionName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getTargetCollectionName() {
        return targetCollectionName;
    }

    public void setTargetCollectionName(String targetCollectionName) {
        this.targetCollectionName = targetCollectionName;
    }

    public FetchOptions getOptions() {
        return options;
    }

    public void setOptions(FetchOptions options) {
        this.options = options;
    }

    /** The steps in the order they are applied; the list is the settings' own. */
    public List<PipelineStep> getSteps() {
        return steps;
    }

    /** The stored form, as a task keeps it; each step in its own stored form. */
    public Map toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("query", query);
        map.put("targetCollectionName", targetCollectionName);
        map.put("fetchMode", options.getMode().name());
        map.put("fetchCount", options.getCount());
        List<Map> stepMaps = new ArrayList<>();
        for (PipelineStep step : steps)
            stepMaps.add(step.toMap());
        map.put("steps", stepMaps);
        return map;
    }

    /** Reads settings back from toMap's output. */
    public static ReschemaSettings fromMap(Map map) {
        ReschemaSettings settings = new ReschemaSettings((String) map.get("targetCollectionName"));
        if (map.get("query") != null)
            settings.setQuery((String) map.get("query"));
        if (map.get("fetchMode") != null)
            settings.options.setMode(FetchMode.valueOf((String) map.get("fetchMode")));
        if (map.get("fetchCount") instanceof Number count)
            settings.options.setLimit(count.intValue());
        Object stored = map.get("steps");
        if (stored instanceof List) {
            for (Object stepMap : (List) stored) {
                PipelineStep step = PipelineStep.fromMap((Map) stepMap);
                if (step != null)
                    settings.steps.add(step);
            }
        }
        return settings;
    }
}
