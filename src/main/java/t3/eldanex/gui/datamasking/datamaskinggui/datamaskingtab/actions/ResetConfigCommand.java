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
import org.pmw.tinylog.Logger;

import t3.analysis.FeatureFlags;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnitProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TaskRunner;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogPanelOwner;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.swt.WidgetUtils;
import t3.utils.analytics.UsageTracker;

/**
 * Rebuilds the masking configuration from a fresh analysis of the source collection and keeps the
 * old and new configurations for undo and redo.
 */
public class ResetConfigCommand implements UndoableCommand {
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();
    private final DataMaskingUnit configuration;

    public static ResetConfigCommand create(final Composite composite) {
        return new ResetConfigCommand(composite);
    }

    private ResetConfigCommand(final Composite composite) {
        this.composite = composite;
        configuration = ((DataMaskingUnitProvider)composite).getUnit();
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }

        // Starts as true, unlike the other commands, so true is returned if the task does not set
        // a value.
        final AtomicBoolean value = new AtomicBoolean(true);

        ((TaskRunner)composite).runTask(() -> value.set(resetConfig()));

        return value.get();
    }

    private boolean resetConfig() {
        // The old configuration is copied before reset, because the reset replaces the
        // configuration held by the unit.
        final MaskingTab oldConfig = configuration.getConfiguration().copy();

        if (chooseAndReset()) {
            // The second element is read right after chooseAndReset returns; if the analysis
            // callback has not run yet, this is still the old configuration.
            history.push(Pair.create(oldConfig, configuration.getConfiguration()));

            ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addMessage("Reset configuration");

            UsageTracker.INSTANCE.logDataMaskingCmdExecuted(((DataMaskingUnitProvider)composite).getUnit().getTask(), this);

            return true;
        }

        return false;
    }

    private boolean chooseAndReset() {
        final Shell shell = configuration.getSourcePanel().getSourceSelector().getShell();

        // The dialog is told whether a collection is selected.
        final DialogPanelOwner dlg0 = new DialogPanelOwner(shell,
                configuration.getSourcePanel().getSourceSelector().getSelectedCollection() != null);
        if (dlg0.open() != Dialog.OK) {
            return false;
        }

        final int th0;
        if (dlg0.isSampling()) {
            // With sampling on, the default sample size is 50; zero means no sampling, and then
            // the current configuration is committed first.
            th0 = dlg0.isCustomSampleSize() ? dlg0.getSampleSize() : 50;
        } else {
            th0 = 0;
            try {
                // A failed commit is only logged, so the reset still goes ahead.
                configuration.getConfiguration().commit();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        final MaskingTreeComposite treeViewer = ((TreeViewerProvider)composite).getViewer();

        // Called with the analysed root schema field; it installs a new tab, shows it in the tree,
        // then applies in-place or copy mode to match the unit.
        BiConsumer<t3.utils.sqlexport.model.SchemaField, List> c0 = (rt, kids) -> {
            final MaskingTab map = new MaskingTab(rt);

            configuration.setConfiguration(map);

            treeViewer.setInputData(map);

            treeViewer.refresh();

            if (configuration.isInPlace()) {
                map.applyInPlaceMode();
            } else {
                map.applyCopyMode();
            }
        };

        // fetching new configuration (mask data types)
        FeatureFlags.analyze(th0, composite, configuration.getSourcePanel().getSourceSelector().getSelectedCollection(),
                configuration.getOptions().getQuery(), configuration.getOptions().getProjection(), c0);

        return true;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((TaskRunner)composite).runTask(this::undoReset);
    }

    private void undoReset() {
        final Optional<?> newH = history.undo();
        if (newH.isEmpty()) {
            return;
        }
        // The first element of the pair is the configuration from before the reset.
        configuration.setConfiguration((MaskingTab) ((Pair) newH.get()).getFirst());

        // The viewer input is replaced on the UI thread, since this may run off the UI thread
        // inside the task.
        WidgetUtils.runOnUiThread(() -> ((TreeViewerProvider)composite).getViewer().getViewer().setInput(new MaskingTab[] {configuration.getConfiguration()}));

        ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addMessage("Undo: New configuration");
    }

    @Override
    public void redo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((TaskRunner)composite).runTask(this::redoReset);
    }

    private void redoReset() {
        final Optional<?> newH = history.redo();
        if (newH.isEmpty()) {
            return;
        }
        // The second element is the configuration recorded after the reset.
        configuration.setConfiguration((MaskingTab) ((Pair) newH.get()).getSecond());

        WidgetUtils.runOnUiThread(() -> ((TreeViewerProvider)composite).getViewer().getViewer().setInput(new MaskingTab[] {configuration.getConfiguration()}));

        ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addMessage("Redo: New configuration");
    }
}
