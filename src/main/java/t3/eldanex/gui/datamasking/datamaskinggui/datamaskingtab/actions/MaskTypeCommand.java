/*
 * Replaces the mask types of every selected masking field with those chosen in one modal dialog,
 * with undo and redo of that change. It takes cloneTree snapshots of the selection before and
 * after the edit and pushes the live fields with both snapshot lists onto a per-command
 * UndoHistory. undo copies MongoField and mapping actions from the before snapshots back onto the
 * live fields, and redo copies them from the after snapshots, each with the tab's events off
 * meanwhile. Every step checks the data masking license, runs through the view's runAndLog and, on
 * success, logs the types and field names to the session.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogModel;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.EditorDialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogMode;
import t3.utils.LicenseChecker;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.LicenseFeature;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;

public class MaskTypeCommand implements UndoableCommand {
    /**
     * Random per class load and shared by all instances.
     */
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    public static MaskTypeCommand create(final Composite composite) {
        return new MaskTypeCommand(composite);
    }

    private MaskTypeCommand(final Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }

        // Carries the result of applyMaskChanges out of the lambda; it stays false if the lambda
        // never sets it.
        final AtomicBoolean value = new AtomicBoolean(false);

        ((MaskingUnitView)composite).runAndLog(() -> value.set(applyMaskChanges()));

        return value.get();
    }

    private boolean applyMaskChanges() {
        final List<MaskingField> fields = ((TreeViewerProvider)composite).getViewer().getSelectedFieldNodes();
        // A null or empty selection ends here, before any dialog opens.
        if (fields == null || fields.isEmpty()) {
            return false;
        }

        // Snapshot taken before editing; undo later copies its MongoField and mapping actions back
        // onto the live fields.
        List<MaskingField> nodes = fields.stream().map(MaskingField::cloneTree).collect(Collectors.toList());

        // On cancel, on a blocked _id edit or on a null list, nothing is pushed or logged.
        if (!editMaskTypes(fields)) {
            return false;
        }

        // The second snapshot, taken after the edit, is what redo reapplies.
        final List<MaskingField> nodes2 = fields.stream().map(MaskingField::cloneTree).collect(Collectors.toList());
        // The entry shape is Pair(live fields, Pair(before, after)); undo and redo cast it back in
        // this layout, so all three must change together.
        history.push(Pair.create(fields, Pair.create(nodes, nodes2)));

        // The selection is non-empty here and every field now holds the same actions, so the first
        // field stands for all in the log text: descriptions B and A give 'Mask types A, B',
        // followed by all field names joined by commas.
        final MaskingField field0 = fields.iterator().next();
        ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                "Mask types "
                        + field0.getMappingActions().stream()
                        .map(MappingAction::getMongoType)
                        .map(MongoType::getFieldType)
                        .map(FieldType::getDescription)
                        .sorted()
                        .collect(Collectors.joining(", ")),
                fields.stream()
                        .map(MaskingField::getMongoField)
                        .map(MongoField::getName)
                        .collect(Collectors.joining(", "))
        ));

        return true;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::undoMaskChanges);
    }

    private void undoMaskChanges() {
        final Optional<?> newH = history.undo();
        if (newH.isEmpty()) {
            return;
        }
        final Pair<?, ?> newPair = (Pair<?, ?>) newH.get();
        // Unchecked casts that rely on the layout pushed in applyMaskChanges; the before list is
        // the inner pair's first element.
        final List<MaskingField> oldFields = (List<MaskingField>) newPair.getFirst();
        final List<MaskingField> oldNodes = (List<MaskingField>) ((Pair<?, ?>) newPair.getSecond()).getFirst();
        if (oldFields.isEmpty() || oldNodes.isEmpty()) {
            return;
        }
        // Captured before restoring, so the log names the types being undone rather than those
        // restored.
        final Set<MappingAction> actions = oldFields.get(0).getMappingActions();
        // The two iterators walk live fields and snapshots in step; the loop stops at the shorter
        // list.
        final Iterator<MaskingField> cit = oldFields.iterator();
        final Iterator<MaskingField> nit = oldNodes.iterator();
        // The tab comes from the first field; a null tab is logged and nothing is restored.
        final MaskingTab map = oldFields.get(0).getBaseTreeComposite();
        if (map == null) {
            Logger.error("map should not be null");
            return;
        }
        // Events stay off while fields change one by one, and the finally turns them back on even
        // if a setter throws.
        map.setEventsEnabled(false);
        try {
            while (cit.hasNext() && nit.hasNext()) {
                MaskingField f = cit.next();
                MaskingField c = nit.next();
                f.setMongoField(c.getMongoField());
                f.setTypeMappings(c.getMappingActions());
            }
        } finally {
            map.setEventsEnabled(true);
        }

        ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                "Undo: Mask types "
                        + actions.stream()
                        .map(MappingAction::getMongoType)
                        .map(MongoType::getFieldType)
                        .map(FieldType::getDescription)
                        .sorted()
                        .collect(Collectors.joining(", ")),
                oldFields.stream()
                        .map(MaskingField::getMongoField)
                        .map(MongoField::getName)
                        .collect(Collectors.joining(", "))
        ));
    }

    @Override
    public void redo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::redoMaskChanges);
    }

    private void redoMaskChanges() {
        final Optional<?> newH = history.redo();
        if (newH.isEmpty()) {
            return;
        }
        final Pair<?, ?> newPair = (Pair<?, ?>) newH.get();
        final List<MaskingField> oldFields = (List<MaskingField>) newPair.getFirst();
        // Same layout as in undo, but takes the inner pair's second element, the after snapshot.
        final List<MaskingField> oldNodes = (List<MaskingField>) ((Pair<?, ?>) newPair.getSecond()).getSecond();
        final Iterator<MaskingField> cit = oldFields.iterator();

        final Iterator<MaskingField> nit = oldNodes.iterator();
        // Only the field list is checked here; an empty snapshot list just leaves the copy loop
        // with nothing to do.
        if (oldFields.isEmpty()) {
            return;
        }
        final MaskingTab map = oldFields.get(0).getBaseTreeComposite();
        if (map == null) {
            Logger.error("map should not be null");
            return;
        }
        // The log entry below is built after this copy, so it names the reapplied types read from
        // the first live field.
        map.setEventsEnabled(false);
        try {
            while (cit.hasNext() && nit.hasNext()) {
                MaskingField f = cit.next();
                MaskingField c = nit.next();
                f.setMongoField(c.getMongoField());
                f.setTypeMappings(c.getMappingActions());
            }
        } finally {
            map.setEventsEnabled(true);
        }

        ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                "Redo: Mask types "
                        + oldFields.get(0).getMappingActions().stream()
                        .map(MappingAction::getMongoType)
                        .map(MongoType::getFieldType)
                        .map(FieldType::getDescription)
                        .sorted()
                        .collect(Collectors.joining(", ")),
                oldFields.stream()
                        .map(MaskingField::getMongoField)
                        .map(MongoField::getName)
                        .collect(Collectors.joining(", "))
        ));
    }

    /**
     * Opens a modal mask type dialog for the selected masking fields and applies the chosen mask types.
     *
     * @param fields the fields to edit
     */
    protected boolean editMaskTypes(final List<MaskingField> fields) {
        // A null list returns false before any check or dialog.
        if (fields == null) {
            return false;
        }

        // a top-level _id field cannot be masked in place
        final boolean skipIds = fields.stream().anyMatch(f -> f.getMongoField().getName().equals("_id") && f.getParentField().isRoot());

        final DataMaskingUnit unit = ((MaskingUnitView)composite).getModel();
        final Shell shell = composite.getShell();

        // When the unit is not in place, a selected top-level _id goes to the dialog like any
        // other field.
        if (unit.isInPlace() && skipIds) {
            MessageDialogs.showWarning(shell, "In-place Data Masking", "Masking the '_id' field is not allowed for in-place data masking.");
            return false;
        }

        // One dialog edits all selected fields at once in EDIT mode.
        final DialogModel dialog = new EditorDialogBuilder(shell, fields).setMode(DialogMode.EDIT).build();

        if (dialog.open() != Window.OK) {
            return false;
        }

        // Each field gets its own LinkedHashSet built from this list, so no two fields share a set
        // object; duplicates are dropped and dialog order is kept.
        final List<MappingAction> value = dialog.getMappingActions();

        // sets up new mask types on the edited fields; the fields below them keep their own
        fields.forEach((Consumer<MaskingField>) f -> f.setTypeMappings(new LinkedHashSet<>(value)));

        return true;
    }
}
