package dbtool.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.unit.ExportUnit;

/**
 * One run of an export as the export dialog hands it to the import/export service: the units to
 * export, in order, with the export settings they share, under a job id that keeps the same
 * export from running twice at once.
 */
public class ExportRequest {

    private final UUID jobId;
    private final ExportSettings settings;
    private final List<ExportUnit> units;

    public ExportRequest(UUID jobId, ExportSettings settings, List<ExportUnit> units) {
        this.jobId = jobId;
        this.settings = settings;
        this.units = new ArrayList<>(units);
    }

    public UUID getJobId() {
        return jobId;
    }

    public ExportSettings getSettings() {
        return settings;
    }

    public List<ExportUnit> getUnits() {
        return units;
    }
}
