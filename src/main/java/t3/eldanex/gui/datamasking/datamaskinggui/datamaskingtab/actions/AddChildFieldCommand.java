package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnitProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.HistoryEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TaskRunner;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TreeViewerProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogModel;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.EditorDialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.EditorMode;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * Adds a child field under the selected node, or under the single selected root, and keeps the
 * added field so it can be removed and added back.
 */
public class AddChildFieldCommand implements UndoableCommand {
    public static final UUID uuid = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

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

        // The result is read after runTask returns, so it is only set when the task runs
        // synchronously.
        final AtomicBoolean value = new AtomicBoolean(false);

        ((TaskRunner)composite).runTask(() -> value.set(addChild()));

        return value.get();
    }

    private boolean addChild() {
        MaskingField parent = ((TreeViewerProvider)composite).getViewer().getFirstSelectedNode();

        // Falls back to the single selected root when no field node is selected; with neither,
        // nothing happens.
        if (parent == null) {
            parent = ((TreeViewerProvider)composite).getViewer().getSingleSelectedRoot();

            if (parent == null) {
                return false;
            }
        }

        final Optional<MaskingField> mbField = promptAndAddChild(parent);
        if (mbField.isPresent()) {
            // Only the added field is stored; undo and redo find the parent through it.
            history.push(mbField.get());

            ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addEntry(HistoryEntry.create(
                    "Add child field '" + mbField.get().getSchemaField().getName() + "'",
                    mbField.get().getParent().getSchemaField().getName()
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

        ((TaskRunner)composite).runTask(this::undoAddChild);
    }

    private void undoAddChild() {
        final Optional<?> newH = history.undo();
        if (newH.isEmpty()) {
            return;
        }
        final MaskingField newField = (MaskingField) newH.get();
        // The field keeps its parent link after removal, so redo can reinsert it and the history
        // label can still name the parent.
        newField.getParent().removeChild(newField);

        ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addEntry(HistoryEntry.create(
                "Undo: Add child field '" + newField.getSchemaField().getName() + "'",
                newField.getParent().getSchemaField().getName()
        ));
    }

    @Override
    public void redo() {
        if (!LicenseChecker.checkLicense(composite.getShell(), LicenseFeature.DATA_MASKING)) {
            return;
        }

        ((TaskRunner)composite).runTask(this::redoAddChild);
    }

    private void redoAddChild() {
        final Optional<?> newH = history.redo();
        if (newH.isEmpty()) {
            return;
        }
        final MaskingField newField = (MaskingField) newH.get();
        // Reinserts the field at its stored position.
        newField.getParent().addChild(newField, newField.getPosition());

        ((DataMaskingUnitProvider)composite).getUnit().getMainPanel().getHistoryView().addEntry(HistoryEntry.create(
                "Redo: Add child field '" + newField.getSchemaField().getName() + "'",
                newField.getParent().getSchemaField().getName()
        ));
    }

    /**
     * Opens a modal dialog for a new child of the given masking field. Adds the data in the GUI element only if
     * the dialog exit code was equal to `Window.OK`.
     *
     * @param parent masking field to add to
     */
    protected Optional<MaskingField> promptAndAddChild(final MaskingField parent) {
        if (parent == null) {
            return Optional.empty();
        }

        // A placeholder with an empty name gives the dialog a field to edit before the user enters
        // its name.
        final MaskingField field = new MaskingField(parent,
                new t3.utils.sqlexport.model.SchemaField(null, "", t3.utils.sqlexport.model.NodeKind.FIELD));
        final DialogModel dialog = new EditorDialogBuilder(composite.getShell(), field).setMode(EditorMode.ADD_CHILD).build();

        if (dialog.open() != Window.OK) {
            // On cancel the placeholder's config node is cleared and it is never added to the
            // parent.
            field.setConfigNode((ConfigNode) null);
            return Optional.empty();
        }

        final String value = dialog.getFieldName();

        final List<MappingAction> actions = dialog.getMappingActions();

        field.setSchemaField(new t3.utils.sqlexport.model.SchemaField(null, value, t3.utils.sqlexport.model.NodeKind.FIELD))
                .updateMappingActions(new LinkedHashSet<>(actions), false)
                .update();

        // The flag is the inverse of insert first, so true adds the field at the end.
        parent.addChild(field, !dialog.isInsertFirst());

        ((TreeViewerProvider)composite).getViewer().reveal(field);

        return Optional.of(field);
    }
}
