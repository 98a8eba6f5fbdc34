/*
 * Renders a table of contents from anchor entries. The source must mark one paragraph per heading
 * level 1 to 9 with an ANCHOR_ID placeholder; these paragraphs are cut out into per-level heading
 * templates and replaced by one CONTENT placeholder where the earliest stood. setAnchors renders
 * each anchor through its level's template and stores the joined XML as the content.
 */
package app.docx.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

class TableOfContentsTemplate extends Template {

    private final List<HeadingEntry> headings;

    public TableOfContentsTemplate(TemplateType type, String src) {
        // The first pass only builds the reduced source for super, since fields cannot be set
        // before that call; the second pass fills headings from the original source.
        super(type, insertHeadingPlaceholders(src, Lists.newArrayList()));
        this.headings = new ArrayList<>();
        insertHeadingPlaceholders(src, headings);
    }

    private static String insertHeadingPlaceholders(String src, List<HeadingEntry> headings) {
        int firstHeading = src.length();
        // Each pass removes one paragraph from src, so later searches run on the shortened text,
        // while firstHeading keeps the smallest start seen.
        for (int i = 1; i <= 9; ++i) {
            int tp = src.indexOf("{{{ANCHOR_ID:" + i + "}}}");
            if (tp < 0) {
                throw new IllegalArgumentException("Table of content is missing {{{ANCHOR_ID:" + i + "}}}.");
            }
            int end = src.indexOf("</w:p>", tp) + 6;
            int start = src.lastIndexOf("<w:p ", tp);
            firstHeading = Math.min(firstHeading, start);
            headings.add(new HeadingEntry(TemplateType.Heading1, src.substring(start, end)));
            src = src.substring(0, start) + src.substring(end);
        }
        // Any placeholder left after the nine paragraphs are removed is rejected.
        if (src.contains("{{{")) {
            throw new IllegalArgumentException("Table of content template contains more placeholders than expected.");
        }
        return src.substring(0, firstHeading) + "{{{CONTENT}}}" + src.substring(firstHeading);
    }

    protected TableOfContentsTemplate resetContent() {
        super.resetValues();
        putValue("content", "");
        return this;
    }

    public TableOfContentsTemplate setAnchors(List<AnchorEntry> anchors) {
        String xml = anchors.stream()
            .map(anchor -> headings.get(Math.max(0, Math.min(8, anchor.level - 1)))
                .setAnchorId(anchor.label)
                .setText(anchor.text)
                .render())
            .reduce("", (a, b) -> a + b);
        putValue("content", xml);
        return this;
    }

    @Override
    protected Template resetValues() {
        return resetContent();
    }
}
