package t3.eldanex.gui.aihelper.markdown.core.model;

import t3.eldanex.gui.markdown.model.CustomBlock;
import t3.eldanex.gui.markdown.model.TextBlock;
import t3.eldanex.gui.markdown.parser.MarkdownParser;

/**
 * Makes the blocks of a markdown answer: paragraphs parsed line by line, and code blocks kept as
 * they are.
 */
public final class BlockFactory {

    private static final MarkdownParser PARSER = new MarkdownParser();

    private BlockFactory() {
    }

    public static TextBlock textBlock(String paragraph) {
        return new TextBlock(paragraph, PARSER.parse(paragraph));
    }

    public static CustomBlock codeBlock(String code) {
        return new CustomBlock(code);
    }
}
