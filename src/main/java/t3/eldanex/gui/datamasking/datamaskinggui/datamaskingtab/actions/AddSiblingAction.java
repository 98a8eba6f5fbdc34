/*
 * Adds a new field beside the selected tree field through an editor dialog, and can undo and redo
 * that addition. Each of execute, undo and redo first checks the data-masking license, then runs
 * its work inside the view's runAndLog. A successful add pushes the pair of selected field and new
 * field onto this action's own history. Undo removes the new field from its parent; redo reinserts
 * it using the selected field's position. Every step writes an entry to the model's session.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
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
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.sqlexport.model.MongoField;

public class AddSiblingAction implements UndoableCommand
{
    /**
     * Generated randomly on each program run, so it works as a lookup key within one run but is
     * not stable across restarts.
     */
    public static final UUID actionId = UUID.randomUUID();

    private final Composite composite;
    /**
     * Each instance keeps its own history; pushing a new add after an undo discards the entries
     * that could otherwise have been redone.
     */
    private final UndoHistory history = new UndoHistory();

    public static AddSiblingAction create(final Composite composite)
    {
        return new AddSiblingAction(composite);
    }

    private AddSiblingAction(final Composite composite)
    {
        this.composite = composite;
    }

    @Override
    public boolean execute()
    {
        // Without the license nothing runs and the command reports false.
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return false;
        }
        // A lambda cannot assign a local variable, so the add's result is carried out through this
        // holder; it stays false if the lambda is not run.
        final AtomicBoolean executed = new AtomicBoolean(false);
        ((MaskingUnitView) this.composite).runAndLog( () -> executed.set(this.doAddSibling()));
        return executed.get();
    }

    /**
     * Displays a field editor for a new field having the same parent as the selected node.
     * Nothing happens if no node is selected.
     */
    private boolean doAddSibling()
    {
        // The composite must also be a TreeViewerProvider and a MaskingUnitView; these casts fail
        // otherwise.
        final MaskingField underlyingField = ((TreeViewerProvider) this.composite).getViewer().getFirstSelectedNode();
        if (underlyingField == null)
        {
            return false;
        }
        final Optional<MaskingField> siblingField = this.createSibling(underlyingField);
        if (siblingField.isPresent())
        {
            final MaskingField newField = siblingField.get();
            // The selected field is stored with the new one because redo reinserts the sibling
            // using that field's index.
            this.history.push(Pair.create(underlyingField, newField));
            ((MaskingUnitView) this.composite).getModel().getSession()
                .addEntry(HistoryEntry.create("Add sibling field '" + newField.getMongoField()
                .getName() + "'", underlyingField.getMongoField().getName()));
            return true;
        }
        return false;
    }

    protected Optional<MaskingField> createSibling(final MaskingField currentField)
    {
        if (currentField == null)
        {
            return Optional.empty();
        }
        final MaskingField parent = currentField.getParentField();
        // we need a temporary field for the field editor until the dialog is confirmed to be saved
        final MaskingField newField =
            new MaskingField(parent, new MongoField("", List.of()));
        final DialogModel model =
            new EditorDialogBuilder(this.composite.getShell(), newField).setMode(DialogMode.ADD_SIBLING)
                .build();
        // Any result other than 0 counts as not confirmed; nothing is inserted, and the temporary
        // field never enters the tree.
        final int result = model.open();
        if (result != 0)
        {
            return Optional.empty();
        }

        final String fieldName = model.getFieldName();
        // The LinkedHashSet built from these actions keeps the dialog's order and drops duplicate
        // actions.
        final List<MappingAction> actions = model.getSelectedActions();
        // Only the name and the actions from the dialog are kept.
        newField.setMongoField(new MongoField(fieldName, actions.stream().map(MappingAction::getMongoType).toList()))
            .updateTypeMappings(new LinkedHashSet<>(actions), false);
        // The sibling goes into the selected field's parent with that field's index and isIndex
        // flag, then is revealed and selected in the viewer.
        parent.insertChildNode(newField, currentField.isIndex(), currentField.getIndex());
        ((TreeViewerProvider) this.composite).getViewer().revealAndSelect(newField);
        return Optional.of(newField);
    }

    @Override
    public void undo()
    {
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return;
        }
        ((MaskingUnitView) this.composite).runAndLog(this::undoAddSibling);
    }

    private void undoAddSibling()
    {
        // Empty when nothing is left to undo; in that case the tree and the log are left
        // unchanged.
        final Optional<Object> fieldsObject = this.history.undo();
        if (fieldsObject.isEmpty())
        {
            return;
        }
        // These casts hold because doAddSibling only ever pushes a Pair of two fields.
        final MaskingField previousField = ((Pair<MaskingField, MaskingField>) fieldsObject.get()).getFirst();
        final MaskingField sibling = ((Pair<MaskingField, MaskingField>) fieldsObject.get()).getSecond();
        // The sibling is removed from the parent it was inserted into.
        sibling.getParentField().removeChild(sibling);
        ((MaskingUnitView) this.composite).getModel().getSession()
            .addEntry(HistoryEntry.create("Undo: Add sibling field '" + sibling.getMongoField()
            .getName() + "'", previousField.getMongoField().getName()));
    }

    @Override
    public void redo()
    {
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return;
        }
        ((MaskingUnitView) this.composite).runAndLog(this::redoAddSibling);
    }

    private void redoAddSibling()
    {
        final Optional<Object> fieldsObject = this.history.redo();
        if (fieldsObject.isEmpty())
        {
            return;
        }
        final MaskingField previousField = ((Pair<MaskingField, MaskingField>) fieldsObject.get()).getFirst();
        final MaskingField sibling = ((Pair<MaskingField, MaskingField>) fieldsObject.get()).getSecond();
        // The position is read from the selected field at redo time, so if that field has moved
        // since, the sibling follows its current index.
        sibling.getParentField().insertChildNode(sibling, previousField.isIndex(), previousField.getIndex());
        ((MaskingUnitView) this.composite).getModel().getSession()
            .addEntry(HistoryEntry.create("Redo: Add sibling field '" + sibling.getMongoField()
            .getName() + "'", previousField.getMongoField().getName()));
    }
}
