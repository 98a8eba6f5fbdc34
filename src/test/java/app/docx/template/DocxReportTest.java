package app.docx.template;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema report's document writer on the template that ships with the program: every
 * template in it must parse, and the written document must hold the content with all
 * placeholders and markers gone and the table of contents linked to the headings.
 */
class DocxReportTest {

    @Test
    void writesReportFromShippedTemplate(@TempDir Path dir) throws Exception {
        final DocxReport report = new DocxReport();
        report.addRow("Source", "Database", "", "shop & co");
        report.addPageBreak();
        report.addHeading(HeadingLevel.Heading1, "Fields");
        report.addHeading(HeadingLevel.Heading2, "address");
        report.addFragment(report.getBuilder().addText("The field").addBold("3").addText(", of 4.").build());
        report.addTimedEntry(new Document("city", "Berlin"), new Document("name", 1), 100);
        report.addText("A comment\nover two lines");

        final File out = dir.resolve("report.docx").toFile();
        report.writeFile(out, text -> { });

        final String xml;
        try (ZipFile zip = new ZipFile(out)) {
            xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(xml.contains("shop &amp; co"), "cover row value, escaped");
        assertTrue(xml.contains("w:name=\"Headline_1\""), "heading bookmark");
        assertTrue(xml.contains("w:anchor=\"Headline_1\""), "table of contents links to the heading");
        assertTrue(xml.contains("Berlin"), "query");
        assertTrue(xml.contains("Sorted by"), "sort block shown for a non-empty sort");
        assertFalse(xml.contains("{{{"), "no placeholder left");
        assertFalse(xml.contains("///"), "no template marker left");
        // The table of contents is inserted where the page break was asked for: after the cover.
        assertTrue(xml.indexOf("shop &amp; co") < xml.indexOf("Contents"));
        assertTrue(xml.indexOf("Contents") < xml.indexOf("w:name=\"Headline_0\""));
    }

    @Test
    void lineBreaksSitInsideRuns(@TempDir Path dir) throws Exception {
        final DocxReport report = new DocxReport();
        report.addFragment(report.getBuilder().addText("Field").addLineBreak().addText("Types:").build());
        report.addTimedEntry(new Document("city", "Berlin").append("zip", "10115"), new Document(), 100);

        final File out = dir.resolve("report.docx").toFile();
        report.writeFile(out, text -> { });

        final String xml;
        try (ZipFile zip = new ZipFile(out)) {
            xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(xml.contains("<w:br/>"), "line breaks written");
        assertFalse(xml.contains("</w:r><w:br/>"), "no break outside a run");
    }
}
