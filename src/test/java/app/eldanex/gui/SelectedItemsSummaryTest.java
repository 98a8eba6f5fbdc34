package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The connection tree's clipboard: what was copied decides the "Paste ..." label of the tree menu.
 */
class SelectedItemsSummaryTest {

    @Test
    void namesWhatWasCopiedForThePasteEntry() {
        SelectedItemsSummary clipboard = new SelectedItemsSummary();
        assertTrue(clipboard.isEmpty());
        assertEquals("", clipboard.toString());

        clipboard.collections.add("orders");
        assertEquals("Collection", clipboard.toString());
        clipboard.collections.add("customers");
        assertEquals("Collections", clipboard.toString());

        // Items of several kinds copied together win over the typed lists.
        clipboard.mixedItems.add("view1");
        assertFalse(clipboard.isEmpty());
        assertEquals("Collections/Views/Buckets", clipboard.toString());

        clipboard.clearMixedItems();
        clipboard.collections.clear();
        clipboard.indexes.add("a_1");
        assertEquals("Index", clipboard.toString());
    }
}
