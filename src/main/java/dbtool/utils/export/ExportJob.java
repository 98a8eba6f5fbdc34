/*
 * Export job holding an ordered list of import units and an id. toMap turns the job into plain
 * maps with a version number, and the map constructor rebuilds a job from them, which is how copy
 * makes a deep copy; copyWithNewJobId does the same and then gives the copy a fresh random id.
 */
package dbtool.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.importunit.ImportUnit;

/**
 * Represents an export job, which is an ordered list of ImportUnits.
 */
public class ExportJob {
    private static final int CURRENT_VERSION = 1;

    private UUID jobId;
    private List importUnits;

    public ExportJob(List units) {
        jobId = UUID.randomUUID();
        // List.copyOf gives an unmodifiable snapshot and rejects null units with a
        // NullPointerException.
        importUnits = List.copyOf(units);
    }

    public UUID getJobId() {
        return jobId;
    }

    public void setJobId(UUID jobId) {
        this.jobId = jobId;
    }

    public List getImportUnits() {
        return importUnits;
    }

    public Map toMap() {
        Map result = new HashMap();
        result.put("jobId", jobId);
        List units = new ArrayList();
        for (ImportUnit unit : (List<ImportUnit>) importUnits) {
            units.add(unit.toMap());
        }
        result.put("importUnits", units);
        result.put("version", CURRENT_VERSION);
        return result;
    }

    /**
     * Each unit is rebuilt through ImportUnit.deserialize. The jobId entry must hold a UUID
     * object, as toMap stores it; without that key a random id is used.
     */
    public ExportJob(Map map) {
        List units = (List) map.get("importUnits");
        importUnits = new ArrayList();
        for (Map unitMap : (List<Map>) units) {
            ImportUnit unit = ImportUnit.deserialize(null, unitMap);
            importUnits.add(unit);
        }
        jobId = UUID.randomUUID();
        if (map.containsKey("jobId")) {
            jobId = (UUID) map.get("jobId");
        }
    }

    public ExportJob copy() {
        return new ExportJob(toMap());
    }

    public ExportJob copyWithNewJobId() {
        ExportJob copy = copy();
        copy.regenerateJobId();
        return copy;
    }

    public void setImportUnits(List units) {
        // The list is stored as given, without the copy the list constructor makes.
        importUnits = units;
    }

    public void regenerateJobId() {
        jobId = UUID.randomUUID();
    }
}
