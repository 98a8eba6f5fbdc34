/*
 * Mutable switches for capture, all volatile so a change made on one thread is seen by others.
 * create() returns an instance with every flag false and no override. Of these,
 * DataCapture.captureIfEnabled reads only the override. When present, its value replaces the
 * paused-or-stopped default for a task.
 */
package app.capture;

import java.util.Optional;

public class CaptureSettings {
    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean forced;
    private volatile boolean captureUpdates;
    private volatile boolean captureDeletes;
    /**
     * Holds a Boolean once setOverride is called; empty means no override.
     */
    private volatile Optional override = Optional.empty();

    public static CaptureSettings create() {
        CaptureSettings settings = new CaptureSettings();

        settings.setStarted(false);
        settings.setPaused(false);

        settings.setCaptureDeletes(false);
        settings.setCaptureUpdates(false);

        settings.setForced(false);
        settings.clearOverride();

        return settings;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCaptureUpdates(boolean captureUpdates) {
        this.captureUpdates = captureUpdates;
    }

    public void setCaptureDeletes(boolean captureDeletes) {
        this.captureDeletes = captureDeletes;
    }

    public boolean getStarted() {
        return started;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getCaptureDeletes() {
        return captureDeletes;
    }

    public boolean getCaptureUpdates() {
        return captureUpdates;
    }

    public Optional getOverride() {
        return override;
    }

    /**
     * Example: setOverride(false) makes captureIfEnabled skip capture even when its own state
     * checks would allow it, until clearOverride is called.
     */
    public void setOverride(boolean state) {
        this.override = Optional.of(state);
    }

    public void clearOverride() {
        this.override = Optional.empty();
    }

    public boolean getForced() {
        return forced;
    }

    public void setForced(boolean state) {
        forced = state;
    }

}
