/*
 * Rebuilds the current collection's masking configuration from a fresh schema analysis, with undo
 * and redo of that reset. execute copies the current MaskingTab, asks for sampling options in a
 * dialog and runs FeatureFlags.analyze, whose callback installs a new tab and shows it in the
 * tree. If the configuration object changed, the pair of old copy and new tab goes onto a
 * per-command UndoHistory, is logged, and is reported to UsageTracker. undo and redo put the
 * pair's first or second tab back into the model and reset the viewer input on the UI thread, each
 * after a license check and through the view's runAndLog.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.analysis.FeatureFlags;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogPanelOwner;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.swt.WidgetUtils;
import t3.utils.analytics.UsageTracker;

public class ResetConfigCommand implements UndoableCommand {
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();
    /**
     * The view's model, fetched once at construction; every step reads and replaces its
     * configuration.
     */
    private final DataMaskingUnit configuration;

    public static ResetConfigCommand create(final Composite composite) {
        return new ResetConfigCommand(composite);
    }

    private ResetConfigCommand(final Composite composite) {
        this.composite = composite;
        configuration = ((MaskingUnitView)composite).getModel();
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }

        // Starts true, so execute reports success unless resetConfig runs and returns false.
        final AtomicBoolean value = new AtomicBoolean(true);

        ((MaskingUnitView)composite).runAndLog(() -> value.set(resetConfig()));

        return value.get();
    }

    private boolean resetConfig() {
        // Copied before the dialog so undo still has the old tab after the reset installs a new
        // one.
        final MaskingTab oldConfig = configuration.getConfiguration().copy();

        if (chooseAndReset()) {
            // analyze returns once its callback has run, so the second element is the new
            // configuration.
            history.push(Pair.create(oldConfig, configuration.getConfiguration()));

            configuration.getSession().addEntry(HistoryEntry.create("Reset configuration", configuration.getCollectionName()));

            // Usage is logged only after a completed reset.
            UsageTracker.INSTANCE.logDataMaskingCmdExecuted(configuration, this);

            return true;
        }

        return false;
    }

    private boolean chooseAndReset() {
        final Shell shell = composite.getShell();
        final MaskingTab before = configuration.getConfiguration();

        // The flag tells the dialog whether a collection name is set; cancel ends the reset with
        // nothing changed or pushed.
        final DialogPanelOwner dlg0 = new DialogPanelOwner(shell,
                configuration.getCollectionName() != null);
        if (dlg0.open() != Dialog.OK) {
            return false;
        }

        final int th0;
        if (dlg0.isSampling()) {
            // With sampling on, the default sample size is 50; zero means no sampling: every
            // document is analysed.
            th0 = dlg0.isCustomSampleSize() ? dlg0.getSampleSize() : 50;
        } else {
            th0 = 0;
        }

        final MaskingTreeComposite treeViewer = ((TreeViewerProvider)composite).getViewer();

        // Called with the analysed root schema field; it installs a new tab, shows it in the tree,
        // then, for in-place masking, leaves the top-level _id unmasked.
        BiConsumer<MaskingField, List> c0 = (rt, kids) -> {
            // Each callback run builds a new MaskingTab, which is what makes the identity check at
            // the end see a change.
            final MaskingTab map = new MaskingTab(rt);

            configuration.setConfiguration(map);

            treeViewer.setInputData(map);

            treeViewer.refresh();

            if (configuration.isInPlace()) {
                map.applyInPlaceMode();
            }
        };

        // fetching new configuration (mask data types)
        FeatureFlags.analyze(th0, composite, configuration.getContext().getConnectionId(),
                configuration.getDatabaseName(), configuration.getCollectionName(), c0);

        // A failed analysis leaves the configuration, and nothing to undo.
        return configuration.getConfiguration() != before;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::undoReset);
    }

    private void undoReset() {
        // With nothing to undo, the model, viewer and session log stay as they are.
        final Optional<?> newH = history.undo();
        if (newH.isEmpty()) {
            return;
        }
        // Restores the copy taken before the reset; the viewer input becomes a one-element array
        // holding it, set on the UI thread.
        configuration.setConfiguration((MaskingTab) ((Pair) newH.get()).getFirst());

        WidgetUtils.runOnUiThread(() -> ((TreeViewerProvider)composite).getViewer().getViewer().setInput(new MaskingTab[] {configuration.getConfiguration()}));

        configuration.getSession().addEntry(HistoryEntry.create("Undo: New configuration", configuration.getCollectionName()));
    }

    @Override
    public void redo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::redoReset);
    }

    private void redoReset() {
        final Optional<?> newH = history.redo();
        if (newH.isEmpty()) {
            return;
        }
        // Reapplies the tab the reset produced, the pair's second element.
        configuration.setConfiguration((MaskingTab) ((Pair) newH.get()).getSecond());

        WidgetUtils.runOnUiThread(() -> ((TreeViewerProvider)composite).getViewer().getViewer().setInput(new MaskingTab[] {configuration.getConfiguration()}));

        configuration.getSession().addEntry(HistoryEntry.create("Redo: New configuration", configuration.getCollectionName()));
    }
}
