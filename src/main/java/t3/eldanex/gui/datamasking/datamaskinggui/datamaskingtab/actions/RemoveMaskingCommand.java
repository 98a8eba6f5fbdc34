package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * Removes the selected editable fields, and their masks, from the mapping tree; a field not in
 * the tree keeps its values. Undo puts each field back at its place under its parent.
 */
public class RemoveMaskingCommand implements UndoableCommand {
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    /** A removed field with where it stood. */
    private static final class Removal {
        final MaskingField field;
        final MaskingField parent;
        final boolean index;
        final int position;

        Removal(MaskingField field) {
            this.field = field;
            this.parent = field.getParentField();
            this.index = field.isIndex();
            this.position = field.getIndex();
        }
    }

    public static RemoveMaskingCommand create(final Composite composite) {
        return new RemoveMaskingCommand(composite);
    }

    private RemoveMaskingCommand(final Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }
        final AtomicBoolean executed = new AtomicBoolean(false);
        ((MaskingUnitView) composite).runAndLog(() -> executed.set(doRemove()));
        return executed.get();
    }

    private boolean doRemove() {
        final List<MaskingField> fields = ((TreeViewerProvider) composite).getViewer().getSelectedFieldNodes();
        final List<Removal> removals = new ArrayList<>();
        for (MaskingField field : fields) {
            boolean editable = field.isNestedField() ? !field.getMaskingState().isNestedReadOnly()
                    : !field.getMaskingState().isReadOnly();
            if (editable && field.getParentField() != null) {
                removals.add(new Removal(field));
            }
        }
        if (removals.isEmpty()) {
            return false;
        }
        removals.forEach(r -> r.parent.removeChild(r.field));
        history.push(removals);
        log("Remove", removals);
        return true;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }
        ((MaskingUnitView) composite).runAndLog(() -> {
            final Optional<Object> last = history.undo();
            if (last.isEmpty()) {
                return;
            }
            final List<Removal> removals = (List<Removal>) last.get();
            // Put back in the reverse order of removal, so each position is the one it had.
            for (int i = removals.size() - 1; i >= 0; i--) {
                Removal r = removals.get(i);
                r.parent.insertChildNode(r.field, r.index, r.position);
            }
            log("Undo: Remove", removals);
        });
    }

    @Override
    public void redo() {
        if (!LicenseChecker.isFeatureLicensed(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }
        ((MaskingUnitView) composite).runAndLog(() -> {
            final Optional<Object> last = history.redo();
            if (last.isEmpty()) {
                return;
            }
            final List<Removal> removals = (List<Removal>) last.get();
            removals.forEach(r -> r.parent.removeChild(r.field));
            log("Redo: Remove", removals);
        });
    }

    private void log(String action, List<Removal> removals) {
        ((MaskingUnitView) composite).getModel().getSession().addEntry(HistoryEntry.create(action,
                removals.stream().map(r -> r.field.getMongoField().getName()).collect(Collectors.joining(", "))));
    }
}
