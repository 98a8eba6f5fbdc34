/*
 * Assembles one paragraph as a list of rendered run strings, each made by resetting and filling a
 * shared inline run template of the owning report. A pendingSpace flag, set after each text
 * addition, makes the next addition insert a preserved space run first unless it starts with
 * punctuation; a line break clears the flag. addPath renders a schema path between quote runs,
 * styling each field name after the type before it, and build wraps the collected runs into a
 * fragment.
 */
package app.docx.template;

import java.util.List;
import java.util.Objects;

import t3.analysis.model.FieldNode;
import t3.analysis.model.SchemaNode;
import t3.analysis.model.TypeNode;
import t3.utils.BinaryTypeNames;

class ParagraphBuilder implements TextBuilder {

    final DocxReport template;
    /**
     * The caller's list, appended to in place by every add method.
     */
    final List<String> parts;

    /**
     * True after text was added, so the next piece may need a separating space.
     */
    private boolean pendingSpace;

    ParagraphBuilder(DocxReport template, List<String> parts) {
        this.template = template;
        this.parts = parts;
        pendingSpace = false;
    }

    @Override
    public TextBuilder addText(String text) {
        separateFrom(text);
        // The shared template is reset before use so no value from its previous render leaks in;
        // the rendered string goes into parts, leaving the template free for the next call.
        parts.add(
            ((TextRunTemplate) template.templates.get(TemplateType.InlineText))
                .resetText().setText(text).render());
        pendingSpace = true;
        return this;
    }

    private void separateFrom(String text) {
        // A space goes in only when one is pending, the new text is non-empty and its first
        // character is not one of . , : ? ! ;, e.g. "word" followed by "," gets no space. The flag
        // is cleared either way, so empty text also swallows a pending space.
        if (pendingSpace && text.length() > 0 && !".,:?!;".contains("" + text.charAt(0))) {
            appendSpace();
        }
        pendingSpace = false;
    }

    private void appendSpace() {
        // xml:space="preserve" keeps the lone space from being dropped as insignificant
        // whitespace.
        parts.add("<w:r><w:t xml:space=\"preserve\"> </w:t></w:r>");
    }

    @Override
    public TextBuilder addItalic(String text) {
        separateFrom(text);
        parts.add(
            ((TextRunTemplate) template.templates.get(TemplateType.InlineItalicText))
                .resetText().setText(text).render());
        pendingSpace = true;
        return this;
    }

    @Override
    public TextBuilder addBold(String text) {
        separateFrom(text);
        parts.add(
            ((TextRunTemplate) template.templates.get(TemplateType.InlineBoldText))
                .resetText().setText(text).render());
        pendingSpace = true;
        return this;
    }

    @Override
    public DocumentFragment build() {
        return new ParagraphElement(parts);
    }

    @Override
    public TextBuilder addLineBreak() {
        // Clearing the flag means text after the break starts the new line without a leading
        // space.
        pendingSpace = false;
        // The break sits inside its own run.
        parts.add("<w:r><w:br/></w:r>");
        return this;
    }

    @Override
    public TextBuilder addPath(SchemaNode node) {
        // Passing " " inserts any pending space, since a space is not punctuation, and clears the
        // flag.
        separateFrom(" ");
        TextRunTemplate styleRun = null;
        // The quote marks around the path are rendered with the italic inline template.
        TextRunTemplate singleQuote = ((TextRunTemplate) template.templates.get(TemplateType.InlineItalicText));
        parts.add(singleQuote.resetText().setText("'").render());
        // Each type node sets the style for the field node that follows; that field's name,
        // shortened to 50 characters, is rendered in it and the style is cleared. A field with no
        // type node just before it adds no run.
        for (SchemaNode child : node.getPath()) {
            if (child instanceof FieldNode) {
                // A field name is styled after the type element that precedes it.
                if (styleRun != null) {
                    parts.add(styleRun.resetText().setText(BinaryTypeNames.abbreviate(((FieldNode) child).getLocalName(), 50)).render());
                }
                styleRun = null;
                continue;
            } else {
                TemplateType tsType = toTemplateType(((TypeNode) child));
                // A type with no mapped style falls back to the italic inline template.
                styleRun = (TextRunTemplate) template.templates.get(Objects.requireNonNullElse(tsType, TemplateType.InlineItalicText));
            }
        }
        // If the path ends on a type node, an empty run in that type's style is still added before
        // the closing quote.
        if (styleRun != null) {
            parts.add(styleRun.resetText()
                .setText("")
                .render());
        }
        parts.add(singleQuote.resetText().setText("'").render());
        // Like the other text additions, the path asks for a space before whatever comes next.
        pendingSpace = true;
        return this;
    }

    /**
     * Maps a node's type to its inline path style: NULL, UNDEFINED and UNKNOWN share the Other
     * style, CODE and CODE_WITH_SCOPE share the Code style, and any value not listed gives null.
     */
    private TemplateType toTemplateType(TypeNode typeNode) {
        TemplateType tsType;
        switch (typeNode.getType()) {
            case ARRAY:
                tsType = TemplateType.InlineArrayPathElement;
                break;
            case BINARY:
                tsType = TemplateType.InlineBinaryPathElement;
                break;
            case BOOLEAN:
                tsType = TemplateType.InlineBoolPathElement;
                break;
            case CODE:
                tsType = TemplateType.InlineCodePathElement;
                break;
            case CODE_WITH_SCOPE:
                tsType = TemplateType.InlineCodePathElement;
                break;
            case DBREF:
                tsType = TemplateType.InlineReferencePathElement;
                break;
            case DATE:
                tsType = TemplateType.InlineDatePathElement;
                break;
            case MAX_KEY:
                tsType = TemplateType.InlineMaxKeyPathElement;
                break;
            case MIN_KEY:
                tsType = TemplateType.InlineMinKeyPathElement;
                break;
            case NUMBER:
                tsType = TemplateType.InlineDoublePathElement;
                break;
            case NUMBER_INT:
                tsType = TemplateType.InlineInt32PathElement;
                break;
            case NUMBER_LONG:
                tsType = TemplateType.InlineInt64PathElement;
                break;
            case NUMBER_DECIMAL:
                tsType = TemplateType.InlineDecimal128PathElement;
                break;
            case OBJECT:
                tsType = TemplateType.InlineObjectPathElement;
                break;
            case OBJECT_ID:
                tsType = TemplateType.InlineIdPathElement;
                break;
            case NULL:
                tsType = TemplateType.InlineOtherPathElement;
                break;
            case REGEX:
                tsType = TemplateType.InlineRegexPathElement;
                break;
            case STRING:
                tsType = TemplateType.InlineStringPathElement;
                break;
            case SYMBOL:
                tsType = TemplateType.InlineSymbolPathElement;
                break;
            case TIMESTAMP:
                tsType = TemplateType.InlineTimePathElement;
                break;
            case UNDEFINED:
                tsType = TemplateType.InlineOtherPathElement;
                break;
            case UNKNOWN:
                tsType = TemplateType.InlineOtherPathElement;
                break;
            default:
                tsType = null;
                break;
        }
        return tsType;
    }
}
