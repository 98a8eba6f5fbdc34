package t3.eldanex.gui.aihelper.markdown.core;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.aihelper.markdown.core.model.BlockFactory;
import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.parser.ParagraphBuffer;

/**
 * Splits a markdown answer into blocks: the lines between ``` fences become code blocks, the other
 * lines are gathered into paragraphs, a blank line ending each paragraph. No SWT, so it can be
 * tested without a display.
 */
public final class MarkdownDocument {

    private static final String FENCE = "```";

    public List<Block> parse(String content) {
        List<Block> blocks = new ArrayList<>();
        if (content == null || content.isEmpty()) {
            return blocks;
        }
        ParagraphBuffer paragraph = new ParagraphBuffer();
        StringBuilder code = null;
        for (String line : content.split("\n", -1)) {
            if (line.strip().startsWith(FENCE)) {
                if (code == null) {
                    // An opening fence ends the paragraph before it; the language name after the
                    // fence is not shown.
                    paragraph.flush().ifPresent(b -> blocks.add((Block) b));
                    code = new StringBuilder();
                } else {
                    blocks.add(BlockFactory.codeBlock(stripLastNewline(code)));
                    code = null;
                }
            } else if (code != null) {
                code.append(line).append('\n');
            } else if (line.isBlank()) {
                paragraph.flush().ifPresent(b -> blocks.add((Block) b));
            } else {
                paragraph.append(line);
            }
        }
        // An unclosed fence still shows its code, as the answer may have been cut off.
        if (code != null) {
            blocks.add(BlockFactory.codeBlock(stripLastNewline(code)));
        }
        paragraph.flush().ifPresent(b -> blocks.add((Block) b));
        return blocks;
    }

    private static String stripLastNewline(StringBuilder code) {
        int length = code.length();
        return length > 0 && code.charAt(length - 1) == '\n' ? code.substring(0, length - 1) : code.toString();
    }
}
