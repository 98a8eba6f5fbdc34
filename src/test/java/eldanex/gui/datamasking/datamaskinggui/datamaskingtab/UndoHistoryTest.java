package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Data masking editor commands record their changes for undo and redo.
 */
class UndoHistoryTest {

    @Test
    void undoRedoWalkTheHistoryAndANewChangeDropsTheRedoTail() {
        UndoHistory history = new UndoHistory();
        AtomicInteger notifications = new AtomicInteger();
        history.addListener(h -> notifications.incrementAndGet());

        history.push("mask name");
        history.push("mask email");
        history.push("mask phone");
        assertEquals(Optional.of("mask phone"), history.undo());
        assertEquals(Optional.of("mask email"), history.undo());
        assertTrue(history.canRedo());
        assertEquals(Optional.of("mask email"), history.redo());

        history.push("mask address");
        assertFalse(history.canRedo());
        assertEquals(Optional.empty(), history.redo());
        assertEquals(Optional.of("mask address"), history.undo());
        assertEquals(Optional.of("mask email"), history.undo());
        assertEquals(Optional.of("mask name"), history.undo());
        assertFalse(history.canUndo());
        assertEquals(Optional.empty(), history.undo());
        assertEquals(10, notifications.get());
    }

    @Test
    void capacityDropsTheOldestChanges() {
        UndoHistory history = new UndoHistory(2);
        history.push("a");
        history.push("b");
        history.push("c");
        assertEquals(Optional.of("c"), history.undo());
        assertEquals(Optional.of("b"), history.undo());
        assertFalse(history.canUndo());
        assertEquals(Optional.of("b"), history.redo());
        assertEquals(Optional.of("c"), history.redo());
        assertFalse(history.canRedo());
    }
}
