package t3.utils.export.incremental;

import dbtool.utils.export.TargetUpdateMode;

/**
 * The choices of an incremental export run asked of the user before it starts: how existing
 * target objects are treated, and whether the run resumes after the last recorded value instead
 * of starting from a fresh state.
 */
public class ExportSettings {

    /** How existing target objects are treated; asked again until a choice is made. */
    public TargetUpdateMode updateMode = TargetUpdateMode.ASK_NEXT_TIME;

    /** Whether the run resumes after the last recorded value. */
    public boolean resume;
}
