/*
 * Holds six UI preferences with fixed defaults. Each setX calls setXSaving with saving set to
 * true, and each setXSaving stores the value and, when asked, calls save on the PropertySync
 * returned by AppSettings.getPropertySync. The boolean that save returns is not checked here.
 */
package t3.utils.properties;

public class UiSettings {

    private boolean confirmOnExit;
    private boolean showStatusBar;
    private boolean debugMode;
    private int maxRows;
    private boolean compactMode;
    private boolean autoComplete;

    /**
     * Defaults: confirm on exit, status bar and autocomplete on; debug and compact mode off; 10000
     * rows.
     */
    public UiSettings() {
        this.confirmOnExit = true;
        this.showStatusBar = true;
        this.debugMode = false;
        this.maxRows = 10000;
        this.compactMode = false;
        this.autoComplete = true;
    }

    public boolean isConfirmOnExit() {
        return confirmOnExit;
    }

    public void setConfirmOnExit(boolean confirmOnExit) {
        setConfirmOnExitSaving(confirmOnExit, true);
    }

    /**
     * With saving true the call runs PropertySync.save on the calling thread, which reads the
     * properties file and then rewrites it; pass false when changing several values and save once.
     */
    public void setConfirmOnExitSaving(boolean confirmOnExit, boolean saving) {
        this.confirmOnExit = confirmOnExit;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        setShowStatusBarSaving(showStatusBar, true);
    }

    public void setShowStatusBarSaving(boolean showStatusBar, boolean saving) {
        this.showStatusBar = showStatusBar;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        setDebugModeSaving(debugMode, true);
    }

    public void setDebugModeSaving(boolean debugMode, boolean saving) {
        this.debugMode = debugMode;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        setMaxRowsSaving(maxRows, true);
    }

    /**
     * No range check: zero or a negative count is stored as given.
     */
    public void setMaxRowsSaving(int maxRows, boolean saving) {
        this.maxRows = maxRows;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public void setCompactMode(boolean compactMode) {
        setCompactModeSaving(compactMode, true);
    }

    public void setCompactModeSaving(boolean compactMode, boolean saving) {
        this.compactMode = compactMode;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }

    public boolean isAutoComplete() {
        return autoComplete;
    }

    public void setAutoComplete(boolean autoComplete) {
        setAutoCompleteSaving(autoComplete, true);
    }

    public void setAutoCompleteSaving(boolean autoComplete, boolean saving) {
        this.autoComplete = autoComplete;
        if (saving) {
            AppSettings.getPropertySync().save();
        }
    }
}
