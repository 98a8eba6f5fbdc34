/*
 * Contract for a report writer that collects rows, text, images, headings, fragments and timed
 * entries, then writes them via writeFile with progress.
 */
package app.docx.template;

import java.io.File;

public interface DocumentWriter {
    void addRow(String s, String b, String c, String d);

    void addKeyValue(String key, String value);

    void writeFile(File f, ProgressListener listener);

    void addText(String text);

    String addImage(String title, byte[] imageData);

    TextBuilder getBuilder();

    void addFragment(DocumentFragment fragment);

    void addHeading(HeadingLevel headingLevel, String title);

    void addPageBreak();

    void addTimedEntry(Object label, Object text, long deltaMillis);
}
