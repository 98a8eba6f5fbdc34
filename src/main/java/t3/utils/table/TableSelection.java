/*
 * Immutable value: the constructor copies the given collection into an ImmutableList, and the with
 * methods build new instances instead of changing this one.
 */
package t3.utils.table;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Stores details about a selection made in a table, including the selected items and the item with
 * keyboard focus if there is one.
 */
public class TableSelection {

    private final ImmutableList items;
    private final TableColumn2 focusItem;

    public TableSelection(final Collection collection, final TableColumn2 focusItem) {
        // A null collection becomes an empty list, so toList never returns null.
        this.items = collection != null ? ImmutableList.copyOf(collection) : ImmutableList.of();
        this.focusItem = focusItem;
    }

    public Optional<TableColumn2> getFocusItem() {
        return Optional.ofNullable(focusItem);
    }

    public List toList() {
        // Returns a fresh mutable ArrayList on each call, so callers may change it without
        // affecting this selection.
        return Lists.newArrayList(items);
    }

    public TableSelection withFocus(final TableColumn2 focusItem) {
        return new TableSelection(this.items, focusItem);
    }

    public static TableSelection empty() {
        return new TableSelection(Lists.newArrayList(), null);
    }

    /**
     * A null element makes ImmutableList.copyOf throw a NullPointerException.
     */
    public static TableSelection of(final Object... items) {
        return from(Arrays.asList(items));
    }

    public static TableSelection from(final Collection items) {
        return new TableSelection(items, null);
    }

    public TableSelection withItems(final List items) {
        return new TableSelection(items, this.focusItem);
    }
}
