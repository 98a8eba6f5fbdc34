/*
 * Builds a template whose one CONTENT value collects XML runs appended in turn. The constructor
 * drops the run that wraps the placeholder in the source, so appended runs take its place
 * directly. addRun checks each run's shape and appends it to the stored content, and a reset
 * empties it.
 */
package app.docx.template;

import java.util.List;

class ContentTemplate extends Template {

    public ContentTemplate(TemplateType type, String src) {
        super(type, wrapContentPlaceholder(src));
    }

    private static String wrapContentPlaceholder(String src) {
        if (!src.contains("{{{CONTENT}}}")) {
            throw new IllegalArgumentException("Template source does not contain a CONTENT placeholder.");
        }
        final int insertAt = src.indexOf("{{{CONTENT}}}");
        final int prefixEnd = src.lastIndexOf("<w:r>", insertAt);
        // Adding 6, the length of "</w:r>", cuts the closing tag as well, so the whole run around
        // the placeholder goes.
        final int postfixStart = src.indexOf("</w:r>", insertAt) + 6;
        return src.substring(0, prefixEnd) + "{{{CONTENT}}}" + src.substring(postfixStart);
    }

    protected ContentTemplate resetContent() {
        super.resetValues();
        putValue("content", "");
        return this;
    }

    public ContentTemplate addRun(String run) {
        run = run.trim();
        if (!run.startsWith("<w:r") || !run.endsWith("</w:r>")) {
            throw new IllegalArgumentException("Given run does not seem to represent one in XML.");
        }
        // Runs accumulate in call order, e.g. adding "<w:r>a</w:r>" and then "<w:r>b</w:r>"
        // renders both side by side.
        putValue("content", getValue("content", "") + run);
        return this;
    }

    public ContentTemplate addRuns(List<String> runs) {
        runs.forEach(this::addRun);
        return this;
    }

    @Override
    protected Template resetValues() {
        return resetContent();
    }
}
