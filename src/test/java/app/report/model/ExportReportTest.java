package app.report.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A saved analysis report is written with the short element names registered by ExportBase and
 * read back into the same tree of summaries.
 */
class ExportReportTest {

    @Test
    void reportTreeSurvivesSaveAndLoad() {
        final ExportReport report = new ExportReport();
        report.connectionInfoId = "c1";
        report.connectionInfo = "localhost";
        report.database = "shop";
        report.collection = "orders";
        report.startTimestamp = new Date(1000);
        report.endTimestamp = new Date(2000);
        report.path = "/tmp";
        report.file = "orders.xml";
        report.queryBase = "{}";
        report.sortBase = "{}";
        report.limit = "100";
        report.totalDocs = 3;
        report.isView = true;

        final MemberSummary tags = member("tags", 2);
        final AttributeSummary array = new AttributeSummary();
        array.type = "array";
        array.count = 2;
        array.elements.add(member("0", 2));
        final TypeSummary top = new TypeSummary();
        top.id = 7;
        top.topValues.put("red", 2L);
        top.topValues.put("blue", 1L);
        array.summaries.add(top);
        tags.instances.put("array", array);

        final FieldsSummary document = new FieldsSummary();
        document.type = "object";
        document.count = 3;
        document.fields.put("tags", tags);
        report.topLevelDoc = member("", 3);
        report.topLevelDoc.instances.put("object", document);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        report.saveTo(out);
        final String xml = out.toString(StandardCharsets.UTF_8);
        assertTrue(xml.startsWith("<AR>"), xml);
        assertTrue(xml.contains("<AIN>") && xml.contains("<TVSu>") && xml.contains("<OIN>"), xml);

        final ExportReport loaded = ExportBase.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("orders", loaded.collection);
        assertEquals(3, loaded.totalDocs);
        assertTrue(loaded.isView);
        final FieldsSummary loadedDocument = assertInstanceOf(FieldsSummary.class, loaded.topLevelDoc.instances.get("object"));
        final MemberSummary loadedTags = (MemberSummary) loadedDocument.fields.get("tags");
        final AttributeSummary loadedArray = assertInstanceOf(AttributeSummary.class, loadedTags.instances.get("array"));
        assertEquals(2, loadedArray.count);
        assertEquals("0", ((MemberSummary) loadedArray.elements.get(0)).name);
        final TypeSummary loadedTop = assertInstanceOf(TypeSummary.class, loadedArray.summaries.get(0));
        assertEquals(7, loadedTop.id);
        assertEquals(List.of("red", "blue"), List.copyOf(loadedTop.topValues.keySet()));
        assertEquals(2L, loadedTop.topValues.get("red"));
    }

    private static MemberSummary member(String name, long count) {
        final MemberSummary member = new MemberSummary();
        member.name = name;
        member.count = count;
        member.internalType = "field";
        return member;
    }
}
