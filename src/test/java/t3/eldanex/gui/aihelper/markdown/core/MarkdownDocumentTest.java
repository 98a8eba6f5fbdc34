package t3.eldanex.gui.aihelper.markdown.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.model.CustomBlock;
import t3.eldanex.gui.markdown.model.HeadingLevel;
import t3.eldanex.gui.markdown.model.InlineStyle;
import t3.eldanex.gui.markdown.model.ParsedLine;
import t3.eldanex.gui.markdown.model.SectionToggleListener;
import t3.eldanex.gui.markdown.model.TextBlock;

/** The AI helper's answers are split into paragraphs and code blocks and parsed for styles. */
class MarkdownDocumentTest {

    @Test
    void splitsAnAnswerIntoParagraphsAndCodeBlocks() {
        List<Block> blocks = new MarkdownDocument().parse(
                "## Find users\nUse **find** with a `filter`:\n\n```js\ndb.users.find({ age: 30 })\n```\n- then *sort*");

        assertEquals(3, blocks.size());
        TextBlock first = (TextBlock) blocks.get(0);
        ParsedLine heading = (ParsedLine) first.lines().get(0);
        assertTrue(heading.isHeading());
        assertEquals(HeadingLevel.H2, heading.headingLevel());
        assertEquals("Find users", heading.text());

        ParsedLine styled = (ParsedLine) first.lines().get(1);
        assertEquals("Use find with a filter:", styled.text());
        SectionToggleListener bold = (SectionToggleListener) styled.styles().get(1);
        assertEquals(InlineStyle.BOLD, bold.getStyle());
        assertEquals(4, bold.getRange().getStart());
        assertEquals(4, bold.getRange().getLength());
        SectionToggleListener code = (SectionToggleListener) styled.styles().get(3);
        assertEquals(InlineStyle.INLINE_CODE, code.getStyle());
        assertEquals(16, code.getRange().getStart());

        assertEquals("db.users.find({ age: 30 })", ((CustomBlock) blocks.get(1)).content());

        ParsedLine item = (ParsedLine) ((TextBlock) blocks.get(2)).lines().get(0);
        assertTrue(item.isListItem());
        assertEquals("then *sort*", item.itemText());
    }

    @Test
    void unclosedMarkersStayText() {
        ParsedLine line = (ParsedLine) ((TextBlock) new MarkdownDocument().parse("2 ** 3 and `x").get(0)).lines().get(0);

        assertEquals("2 ** 3 and `x", line.text());
        assertEquals(1, line.styles().size());
        assertNull(((SectionToggleListener) line.styles().get(0)).getStyle());
    }

    @Test
    void anUnclosedFenceStillShowsItsCode() {
        List<Block> blocks = new MarkdownDocument().parse("Try:\n```\ndb.stats()");

        assertEquals(2, blocks.size());
        assertEquals("db.stats()", ((CustomBlock) blocks.get(1)).content());
    }
}
