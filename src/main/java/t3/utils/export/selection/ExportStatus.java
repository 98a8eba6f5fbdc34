/*
 * Holds an export's enabled flag and optional target. The flag is volatile, so a change made on
 * one thread is seen by readers on other threads. A null target is stored as an empty Optional and
 * read back as the empty string.
 */
package t3.utils.export.selection;

import java.util.Optional;

/**
 Export status: an enabled flag and an optional target.
 */
public class ExportStatus  {
    public Optional target;
    private volatile boolean enabled;

    public static ExportStatus createEnabled() {
        return new ExportStatus(true, Optional.empty());
    }

    public ExportStatus(Boolean enabled, Optional target) {
       this.enabled = enabled;
       this.target = target;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setTarget(String target) {
        this.target = Optional.ofNullable(target);
    }

    public String getTarget() {
        return (String) target.orElse("");
    }
}
