package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypeCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableCommand;

/**
 * Runs the edits of a unit editor by their id (the ids the commands declare) and keeps the
 * executed ones for undo and redo: a new edit clears what was undone. The listeners hear every
 * change of what can be undone or redone.
 */
public class ActionCallback {

    private final Map<UUID, Function<Composite, UndoableCommand>> commands = new LinkedHashMap<>();

    private final Composite editor;

    private final Deque<UndoableCommand> done = new ArrayDeque<>();

    private final Deque<UndoableCommand> undone = new ArrayDeque<>();

    private final List<Consumer<ActionCallback>> stateListeners = new ArrayList<>();

    /** @param editor the unit editor the commands work on; it must be a {@link MaskingUnitView} and a {@link TreeViewerProvider} */
    public ActionCallback(Composite editor) {
        this.editor = editor;
        commands.put(MaskTypeCommand.uuid, MaskTypeCommand::create);
        commands.put(AddChildFieldCommand.uuid, AddChildFieldCommand::create);
        commands.put(AddSiblingAction.actionId, AddSiblingAction::create);
        commands.put(MoveUpAction.actionId, MoveUpAction::create);
        commands.put(MoveDownCommand.uuid, MoveDownCommand::create);
        commands.put(RemoveMaskingCommand.uuid, RemoveMaskingCommand::create);
        commands.put(ResetConfigCommand.uuid, ResetConfigCommand::create);
    }

    /** Runs the edit with the given id; an edit that changed something can be undone. */
    public void invoke(UUID commandId) {
        Function<Composite, UndoableCommand> factory = commands.get(commandId);
        if (factory == null) {
            Logger.warn("No data masking edit with id {}", commandId);
            return;
        }
        UndoableCommand command = factory.apply(editor);
        if (command.execute()) {
            done.push(command);
            undone.clear();
            fireStateChanged();
        }
    }

    public boolean canUndo() {
        return !done.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (done.isEmpty()) {
            return;
        }
        UndoableCommand command = done.pop();
        command.undo();
        undone.push(command);
        fireStateChanged();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        UndoableCommand command = undone.pop();
        command.redo();
        done.push(command);
        fireStateChanged();
    }

    public void addStateListener(Consumer<ActionCallback> listener) {
        stateListeners.add(listener);
    }

    private void fireStateChanged() {
        for (Consumer<ActionCallback> listener : new ArrayList<>(stateListeners)) {
            listener.accept(this);
        }
    }
}
