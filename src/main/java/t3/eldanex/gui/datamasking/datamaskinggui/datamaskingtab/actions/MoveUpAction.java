/*
 * Moves the selected tree field up using helpers inherited from MoveFieldSupport, and can undo and
 * redo such moves. Each entry point checks the data-masking license and runs its work through the
 * view's runAndLog. Only moves that succeed are pushed onto this action's history, so undo and
 * redo step over just the fields that actually moved. Undo applies moveBack and redo applies
 * moveUp again. Every step adds a session log entry with the field's name.
 */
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
 * <h1>MoveUpAction</h1>
 * <p>
 * This command moves the selected field up in the tree and supports undo and redo.
 * </p>
 *
 */
public class MoveUpAction extends MoveFieldSupport implements UndoableCommand
{
    private final Composite composite;

    /**
     * Random on each run; valid as a lookup key only within one program run.
     */
    public static final UUID actionId = UUID.randomUUID();
    private final UndoHistory history = new UndoHistory();

    public static MoveUpAction create(final Composite composite)
    {
        return new MoveUpAction(composite);
    }

    private MoveUpAction(final Composite composite)
    {
        this.composite = composite;
    }

    @Override
    public boolean execute()
    {
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return false;
        }
        // The holder carries the move result out of the lambda; it stays false if the lambda is
        // not run.
        final AtomicBoolean executed = new AtomicBoolean(false);
        ((MaskingUnitView) this.composite).runAndLog( () -> executed.set(this.doMoveUp()));
        return executed.get();
    }

    /**
     * Moves the selected node up in the hierarchy.
     */
    private boolean doMoveUp()
    {
        final MaskingTreeComposite tree = ((TreeViewerProvider) this.composite).getViewer();
        final MaskingField node = tree.getFirstSelectedNode();
        if (node == null)
        {
            return false;
        }
        // moveUp reports whether the node moved; a false result leaves both the history and the
        // log unchanged.
        if(moveUp(node, tree))
        {
            // Only the field is stored; moveBack receives just the field and the tree, and works
            // out the reverse move from them.
            this.history.push(node);
            ((MaskingUnitView) this.composite).getModel().getSession()
                .addEntry(HistoryEntry.create("Move up", node.getMongoField().getName()));
            return true;
        }
        return false;
    }

    @Override
    public void undo()
    {
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return;
        }
        ((MaskingUnitView) this.composite).runAndLog(this::undoMoveUp);
    }

    private void undoMoveUp()
    {
        // Empty when no move is left to undo; then nothing moves and nothing is logged.
        final Optional<Object> lastFieldObject = this.history.undo();
        if (lastFieldObject.isEmpty())
        {
            return;
        }
        final MaskingField lastField = (MaskingField) lastFieldObject.get();
        moveBack(lastField, ((TreeViewerProvider) this.composite).getViewer());
        ((MaskingUnitView) this.composite).getModel().getSession()
                .addEntry(HistoryEntry.create("Undo: Move up", lastField.getMongoField().getName()));
    }

    @Override
    public void redo()
    {
        if (!LicenseChecker.isFeatureLicensed(this.composite.getShell(), LicenseFeature.DATA_MASKING))
        {
            return;
        }
        ((MaskingUnitView) this.composite).runAndLog(this::redoMoveUp);
    }

    private void redoMoveUp()
    {
        final Optional<Object> lastFieldObject = this.history.redo();
        if (lastFieldObject.isEmpty())
        {
            return;
        }
        final MaskingField lastField = (MaskingField) lastFieldObject.get();
        // moveUp's result is not checked here; the redo entry is logged either way.
        moveUp(lastField, ((TreeViewerProvider) this.composite).getViewer());
        ((MaskingUnitView) this.composite).getModel().getSession()
                .addEntry(HistoryEntry.create("Redo: Move up", lastField.getMongoField().getName()));
    }
}
