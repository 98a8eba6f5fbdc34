package app.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.veltavio.ReadContext;

/**
 * A row of an SQL read becomes one document: dotted column names fill embedded documents, and the
 * key fields the read registered (OptionsSorter) come first, in the documents they belong to.
 */
class DocumentBuilderTest {

    private static List<String> names(FieldList document) {
        return document.getFields(false).stream().map(DocumentField2::getName).collect(Collectors.toList());
    }

    @Test
    void keyFieldsComeFirstInEveryDocumentThatHoldsThem() {
        ReadContext read = new ReadContext(null, null);
        OptionsSorter sorter = new OptionsSorter(read);
        sorter.add(List.of("code", "id"));
        sorter.add(List.of("zip"));

        DocumentField document = new DocumentBuilder(read).build(List.of(
                new DocumentField2("name", FieldType.STRING, "pen"),
                new DocumentField2("id", FieldType.NUMBER_INT, 7),
                new DocumentField2("address.city", FieldType.STRING, "Oslo"),
                new DocumentField2("address.zip", FieldType.STRING, "0150"),
                new DocumentField2("code", FieldType.STRING, "P-7")));

        assertEquals(List.of("code", "id", "name", "address"), names(document));
        assertEquals(List.of("zip", "city"), names((FieldList) document.getField("address")));
        // Another read has no key fields registered: the columns keep their order.
        DocumentField other = new DocumentBuilder(new ReadContext(null, null)).build(List.of(
                new DocumentField2("name", FieldType.STRING, "pen"),
                new DocumentField2("id", FieldType.NUMBER_INT, 7)));
        assertEquals(List.of("name", "id"), names(other));
    }
}
