package app.utils.uuid.bson;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.BasicBSONObject;
import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * The shell serializers walk documents and arrays through the registry's sized views; the
 * collecting encoder lets the document comparison pair values that compare by tolerance.
 */
class ContainerWrapperTest {

    @Test
    void registryViewsGiveSizeAndEntriesInDocumentOrder() {
        Document doc = new Document("b", 1).append("a", List.of(1, 2));
        SizedIterable view = FactoryRegistry.factoryFor(Document.class).create(doc);

        assertEquals(2, view.getSize());
        Iterator it = view.iterator();
        assertEquals("b", ((Map.Entry) it.next()).getKey());
        assertEquals("a", ((Map.Entry) it.next()).getKey());

        ArrayList<Object> list = new ArrayList<>(List.of("x"));
        SizedIterable listView = FactoryRegistry.factoryFor(ArrayList.class).create(list);
        list.add("y");
        assertEquals(2, listView.getSize());
        List<Object> seen = new ArrayList<>();
        listView.forEach(seen::add);
        assertEquals(List.of("x", "y"), seen);
    }

    @Test
    void registryHasNoFactoryForOtherTypes() {
        assertNull(FactoryRegistry.factoryFor(String.class));
    }

    @Test
    void encoderRecordsEquivalentValuesInOrderAndResetsPerEncode() {
        Equivalent first = other -> true;
        Equivalent second = other -> false;
        CollectingEncoder encoder = new CollectingEncoder();

        byte[] a = encoder.encode(new BasicBSONObject("x", first).append("y", 2).append("z", second));
        List specialsA = encoder.specials;
        assertEquals(2, specialsA.size());
        assertSame(first, specialsA.get(0));
        assertSame(second, specialsA.get(1));

        // Other special values at the same places give the same bytes: only the specials differ.
        byte[] b = encoder.encode(new BasicBSONObject("x", second).append("y", 2).append("z", first));
        assertArrayEquals(a, b);
        assertEquals(2, encoder.specials.size());
        assertSame(second, encoder.specials.get(0));
    }
}
