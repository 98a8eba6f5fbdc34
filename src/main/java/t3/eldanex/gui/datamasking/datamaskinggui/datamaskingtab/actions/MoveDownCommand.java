package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MoveFieldSupport;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * Moves the selected field one place down among its siblings; undo moves it back up.
 */
public class MoveDownCommand extends MoveFieldSupport implements UndoableCommand {
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    public static MoveDownCommand create(final Composite composite) {
        return new MoveDownCommand(composite);
    }

    private MoveDownCommand(final Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }
        final AtomicBoolean executed = new AtomicBoolean(false);
        ((MaskingUnitView) composite).runAndLog(() -> executed.set(doMoveDown()));
        return executed.get();
    }

    private boolean doMoveDown() {
        final MaskingTreeComposite tree = ((TreeViewerProvider) composite).getViewer();
        final MaskingField node = tree.getFirstSelectedNode();
        if (node == null || !moveBack(node, tree)) {
            return false;
        }
        history.push(node);
        log("Move down", node);
        return true;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }
        ((MaskingUnitView) composite).runAndLog(() -> {
            final Optional<Object> last = history.undo();
            if (last.isPresent() && moveUp((MaskingField) last.get(), ((TreeViewerProvider) composite).getViewer())) {
                log("Undo: Move down", (MaskingField) last.get());
            }
        });
    }

    @Override
    public void redo() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }
        ((MaskingUnitView) composite).runAndLog(() -> {
            final Optional<Object> last = history.redo();
            if (last.isPresent() && moveBack((MaskingField) last.get(), ((TreeViewerProvider) composite).getViewer())) {
                log("Redo: Move down", (MaskingField) last.get());
            }
        });
    }

    private void log(String action, MaskingField field) {
        ((MaskingUnitView) composite).getModel().getSession()
                .addEntry(HistoryEntry.create(action, field.getMongoField().getName()));
    }
}
