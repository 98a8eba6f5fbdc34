package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.eldanex.gui.model.ScriptJob;

/**
 * A saved IntelliShell script task: the script job (the script, its source and target) that the
 * task runs.
 */
public class IntelliShellScriptSpec extends Spec {

    private final ScriptJob scriptJob;

    public IntelliShellScriptSpec(UUID uuid, String name, Map<String, Object> settings, ScriptJob scriptJob) {
        super(TaskType.INTELLISHELL_SCRIPT, uuid, name, settings);
        this.scriptJob = scriptJob;
    }

    public ScriptJob getScriptJob() {
        return scriptJob;
    }

    /** A copy of the script job, to be changed in a tab without touching the saved one. */
    public ScriptJob getScriptJobCopy() {
        return scriptJob.copy();
    }

    /** A copy of this spec with its own copy of the script job. */
    public IntelliShellScriptSpec copyScriptSpec() {
        return new IntelliShellScriptSpec(getUuid(), getName(), getSettings(), scriptJob.copy());
    }

    @Override
    public IntelliShellScriptSpec duplicate() {
        return copyScriptSpec();
    }
}
