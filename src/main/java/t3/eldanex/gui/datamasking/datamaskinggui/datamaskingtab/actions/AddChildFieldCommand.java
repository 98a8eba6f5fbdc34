/*
 * Adds a new child field under the selected masking field through a modal dialog, with undo and
 * redo of that addition. execute, undo and redo each check the data masking license, run their
 * work through the view's runAndLog and, on success, add a session history entry. execute pushes
 * the new field onto a per-command UndoHistory, undo removes it from its parent, and redo
 * reinserts the field the history hands back. Each field's insert position is saved, so redo puts
 * it before or after its siblings as it was first added.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogModel;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.EditorDialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogMode;
import app.utils.document.FieldType;
import t3.utils.LicenseChecker;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.LicenseFeature;

public class AddChildFieldCommand implements UndoableCommand {
    /**
     * Random per class load and shared by all instances, so it differs on every run of the
     * program.
     */
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    /** Whether the added field went before its siblings rather than after them. */
    private boolean insertedFirst;

    /** The position flag each added field was inserted with, so redo reinserts it in the same place. */
    private final Map<MaskingField, Boolean> insertedFirstByField = new IdentityHashMap<>();

    public static AddChildFieldCommand create(final Composite composite) {
        return new AddChildFieldCommand(composite);
    }

    private AddChildFieldCommand(final Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return false;
        }

        // Carries addChild's result out of the lambda; it stays false if the lambda never sets it.
        final AtomicBoolean value = new AtomicBoolean(false);

        ((MaskingUnitView)composite).runAndLog(() -> value.set(addChild()));

        return value.get();
    }

    private boolean addChild() {
        // Falls back to the single selected root when no node is selected; with neither, no dialog
        // opens and false is returned.
        MaskingField parent = ((TreeViewerProvider)composite).getViewer().getFirstSelectedNode();

        if (parent == null) {
            parent = ((TreeViewerProvider)composite).getViewer().getSingleSelectedRoot();

            if (parent == null) {
                return false;
            }
        }

        final Optional<MaskingField> mbField = promptAndAddChild(parent);
        // Only a confirmed dialog gives a field; pushing it lets undo find it, and the log entry
        // names the field and its parent.
        if (mbField.isPresent()) {
            history.push(mbField.get());

            ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                    "Add child field '" + mbField.get().getMongoField().getName() + "'",
                    mbField.get().getParentField().getMongoField().getName()
            ));

            return true;
        }

        return false;
    }

    @Override
    public void undo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::undoAddChild);
    }

    private void undoAddChild() {
        final Optional<?> newH = history.undo();
        if (newH.isEmpty()) {
            return;
        }
        // Removes the field from the parent it was added to; redo later reinserts whatever field
        // the history returns.
        final MaskingField newField = (MaskingField) newH.get();
        newField.getParentField().removeChild(newField);

        ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                "Undo: Add child field '" + newField.getMongoField().getName() + "'",
                newField.getParentField().getMongoField().getName()
        ));
    }

    @Override
    public void redo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((MaskingUnitView)composite).runAndLog(this::redoAddChild);
    }

    private void redoAddChild() {
        final Optional<?> newH = history.redo();
        if (newH.isEmpty()) {
            return;
        }
        final MaskingField newField = (MaskingField) newH.get();
        // Reinserts the field where it was added.
        insertedFirst = Boolean.TRUE.equals(insertedFirstByField.get(newField));
        // insert reads the shared insertedFirst flag, so it is set just before the call; a field
        // missing from the map yields null, which reads as false.
        insert(newField.getParentField(), newField);

        ((MaskingUnitView)composite).getModel().getSession().addEntry(HistoryEntry.create(
                "Redo: Add child field '" + newField.getMongoField().getName() + "'",
                newField.getParentField().getMongoField().getName()
        ));
    }

    /**
     * Chooses by insertedFirst: index 0 through insertChildNode, passing whether the parent's type
     * is ARRAY, or addChild otherwise.
     */
    private void insert(final MaskingField parent, final MaskingField field) {
        if (insertedFirst) {
            parent.insertChildNode(field, parent.getMongoField().getType().getFieldType() == FieldType.ARRAY, 0);
        } else {
            parent.addChild(field);
        }
    }

    /**
     * Opens a modal dialog for a new child of the given masking field. Adds the data in the GUI element only if
     * the dialog exit code was equal to `Window.OK`.
     *
     * @param parent masking field to add to
     */
    protected Optional<MaskingField> promptAndAddChild(final MaskingField parent) {
        // A null parent returns empty without opening a dialog.
        if (parent == null) {
            return Optional.empty();
        }

        // The dialog edits a field object, so a placeholder with an empty name and no types is
        // built first and filled in only after OK.
        final MaskingField field = new MaskingField(parent, new MongoField("", List.of()));
        final DialogModel dialog = new EditorDialogBuilder(composite.getShell(), field).setMode(DialogMode.ADD_CHILD).build();

        if (dialog.open() != Window.OK) {
            // On cancel the placeholder is never added to the parent.
            return Optional.empty();
        }

        final String value = dialog.getFieldName();

        final List<MappingAction> actions = dialog.getMappingActions();

        // Swaps in a MongoField with the entered name and the chosen actions' types in dialog
        // order, then stores those actions in a LinkedHashSet, which drops duplicates but keeps
        // order.
        field.setMongoField(new MongoField(value, actions.stream().map(MappingAction::getMongoType).toList()))
                .updateTypeMappings(new LinkedHashSet<>(actions), false);

        // Insert first puts the field before its siblings, else it goes at the end.
        insertedFirst = dialog.isInsertFirst();
        // Keyed by identity, so two fields that compare equal still keep separate flags for redo.
        insertedFirstByField.put(field, insertedFirst);
        insert(parent, field);

        ((TreeViewerProvider)composite).getViewer().revealAndSelect(field);

        return Optional.of(field);
    }
}
