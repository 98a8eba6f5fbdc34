/*
 * Builds a panel that stacks a restore tool selector, a separator and a dump tool selector, and
 * hands their chosen executable locations to the surrounding dialog. Once the widgets exist, a
 * background thread loads the bundled mongodump and mongorestore for the default version. It then
 * posts their version strings back to the UI thread, where they go into the bundled labels. Both
 * tool getters resolve a bundled choice against that fixed default version, and enabling or
 * clearing the panel is passed on to both selectors.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import db.tools.MongoDump;
import db.tools.MongoRestorer;
import t3.utils.NamedThread;
import t3.utils.connman.toolinfo.ToolInstance;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocator;
import t3.utils.executable.ToolVersion;

public class MongoToolsPanel extends Composite {

    /**
     * Fixed version used both for the label lookup and when a bundled choice is turned into a
     * location.
     */
    private final ToolVersion defaultTool = ToolVersion.DEFAULT;
    private AggregationToolBar pendingLayout;
    private ToolSelector dumpTool;
    private ToolSelector restoreTool;

    public MongoToolsPanel(Composite dialogShell) {
        super(dialogShell, SWT.NONE);
        // Layout must come first because the refresh callback dereferences both selectors.
        buildLayout();
        refreshVersions(this.defaultTool);
    }

    /**
     * Resolves each bundled tool in its own try block. A failure for one is logged at debug level
     * and leaves only that entry null, while the other is still loaded.
     */
    private ToolPair loadVersions(ToolVersion version) {
        ToolInstance dmp = null;
        ToolInstance rst = null;
        try {
            ToolLocation location = ToolLocator.createBundled("mongodump", version);
            dmp = MongoDump.create(location.resolveExecutable(), location.getVersionString()).build();
        } catch (Exception e) {
            Logger.debug(e);
        }
        try {
            ToolLocation location = ToolLocator.createBundled("mongorestore", version);
            rst = MongoRestorer.create(location.resolveExecutable(), location.getVersionString()).build();
        } catch (Exception e) {
            Logger.debug(e);
        }

        // ToolPair takes restore first, then dump.
        return new ToolPair(rst, dmp);
    }

    // Looks up the bundled tool versions in the background, then updates the labels on the UI thread
    private void refreshVersions(ToolVersion version) {
        new NamedThread(() -> {
            ToolPair pair = loadVersions(version);
            WidgetUtils.runOnUiThread(() -> {
                // A null version reaches buildBundledLabel, which then leaves the version out of
                // the label.
                this.restoreTool.updateVersion(pair.restoreTool == null ? null : pair.restoreTool.getVersion());
                this.dumpTool.updateVersion(pair.dumpTool == null ? null : pair.dumpTool.getVersion());
            });
        }, "MongoToolsContainer::updateVersions").start();
    }

    private void buildLayout() {
        setLayout(LayoutBuilder.createFilled().setSpacing(-1, 10).build());
        setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());

        // Children are laid out in creation order, so restore sits above the separator and dump
        // below it.
        this.restoreTool = ToolSelector.createRestore(this);

        Composite textContainer = new Composite(this, SWT.NONE);
        textContainer.setLayout(LayoutBuilder.createFilled().setMargins(5, 5).setExtendedMargins(0, 0, 10, 0).build());
        textContainer.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        WidgetUtils.createSeparator(textContainer);

        this.dumpTool = ToolSelector.createDump(this);
    }

    public void onDefaultChanged(ToolVersion version) {
    }

    public ToolVersion getDefaultTool() {
        return this.defaultTool;
    }

    public void setDumpSelection(ToolLocation location) {
        dumpTool.select(location);
    }

    public void setRestoreSelection(ToolLocation location) {
        restoreTool.select(location);
    }

    public ToolLocation getRestoreTool() {
        // Returns null when no restore radio is checked, for example after clearSelection.
        return restoreTool.getSelected(this.defaultTool);
    }

    public ToolLocation getDumpTool() {
        return dumpTool.getSelected(this.defaultTool);
    }

    @Override
    public void setEnabled(boolean b) {
        restoreTool.setEnabled(b);
        dumpTool.setEnabled(b);
    }


    public void clearSelection() {
        restoreTool.clearSelection();
        dumpTool.clearSelection();
    }
}
