package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Collects items and the current cursor position to support undo also redo operation for them.
 *
 */
public class UndoHistory {

    private final int capacity;
    private final List<Object> items = new ArrayList<>();
    private int cursor = 0;
    private final List<Consumer<UndoHistory>> listeners = new ArrayList<>();

    /**
     * Creates an instance with a capacity of {@link Integer#MAX_VALUE} items. Older items are silently dropped
     * if the capacity is exceeded.
     */
    public UndoHistory() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Provides a non default capacity for the history. If the capacity is exceeded it will be truncated.
     */
    public UndoHistory(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Clears the elements after the current position and inserts the supplied element there.
     * <br>
     * The capacity doesn't change.
     *
     * @param item is pushed on top of the stack.
     */
    public synchronized void push(Object item) {
        Objects.requireNonNull(item);
        // cut off all previous elements that might exist when undo was used before pushing new item
        this.items.subList(this.cursor++, this.items.size()).clear();
        this.items.add(item);
        // Trims from the oldest end and shifts the cursor with each removal, so it keeps pointing
        // just past the newest item. A capacity of zero or less would remove the new item too.
        while (this.items.size() > this.capacity) {
            this.items.remove(0);
            this.cursor--;
        }
        this.notifyListeners();
    }

    /**
     * Decrements the cursor position by one and returns the element at this position wrapped in an {@link Optional}.
     * If the operation is not possible, an empty {@link Optional} is returned. This operation is only possible if
     * {@link #canUndo()} returns {@code true}.
     *
     *
     * @return Element at the new position wrapped in an {@link Optional} or an empty {@link Optional}.
     */
    public synchronized Optional<Object> undo() {
        if (!this.canUndo()) {
            return Optional.empty();
        }
        // The cursor sits just past the last applied item, so it is decremented before reading to
        // return the item being undone.
        Optional<Object> object = Optional.of(this.items.get(--this.cursor));
        this.notifyListeners();
        return object;
    }

    /**
     * Increments the cursor position by one and returns the element at this position wrapped in an {@link Optional}.
     * If the operation is not possible, an empty {@link Optional} is returned. This operation is only possible, if
     * {@link #canRedo()} returns {@code true}.
     * <br>A required step before, is that {@link #undo()} was called in order to decrement the cursor.
     *
     * @return Element at the new position wrapped in an {@link Optional} or an empty {@link Optional}.
     */
    public synchronized Optional<Object> redo() {
        if (!this.canRedo()) {
            return Optional.empty();
        }
        // Reads at the cursor before advancing, so redo returns the same item the previous undo
        // returned.
        Optional<Object> object = Optional.of(this.items.get(this.cursor++));
        this.notifyListeners();
        return object;
    }

    /**
     * Queries, whether a calling {@link #redo()} method is valid.
     *
     * @return {@code true} if at least one undo operation was before performed, so the queue can be recovered into
     * the original state,
     * else {@code false}.
     */
    public boolean canRedo() {
        // True while undone items remain after the cursor; the method is not synchronized, so a
        // concurrent push can change the answer before redo runs.
        return this.cursor <= this.items.size() - 1;
    }

    /**
     * Queries, whether a calling {@link #undo()} method is valid.
     *
     * @return {@code true}, if the cursor is greater than zero, else {@code false}.
     */
    public boolean canUndo() {
        return this.cursor > 0;
    }

    /**
     * Registers a callback that is notified whenever the history changes.
     *
     * @param callback is called after every push, undo and redo.
     */
    public void addListener(Consumer<UndoHistory> callback) {
        Objects.requireNonNull(callback, "Callback cannot be null");
        this.listeners.add(callback);
    }

    /**
     * Listeners run on the caller's thread while the history lock is held, and each one sees the
     * state after the change.
     */
    private void notifyListeners() {
        for (final Consumer<UndoHistory> listener : this.listeners) {
            listener.accept(this);
        }
    }

}
