/*
 * Fluent builder composing a paragraph from styled text, line breaks and schema paths; build
 * yields the fragment.
 */
package app.docx.template;

import t3.analysis.model.SchemaNode;

public interface TextBuilder {
    TextBuilder addText(String text);

    TextBuilder addItalic(String text);

    TextBuilder addBold(String text);

    DocumentFragment build();

    TextBuilder addLineBreak();

    TextBuilder addPath(SchemaNode node);
}
