/*
 * Collects the lines of a paragraph and turns them into one block on flush. Each appended line
 * gets a trailing newline. flush trims the whole buffer and returns the block from
 * BlockFactory.textBlock, or empty when only whitespace was buffered, and it empties the buffer in
 * both cases.
 */
package t3.eldanex.gui.markdown.parser;

import java.util.Optional;

import t3.eldanex.gui.aihelper.markdown.core.model.BlockFactory;

/**
 * Buffers lines and flushes them as a TextBlock.
 */
public final class ParagraphBuffer {
    private final StringBuilder buffer = new StringBuilder();

    public void append(String text) {
        buffer.append(text).append("\n");
    }

    public boolean hasContent() {
        // Whitespace-only content counts as empty, so blank lines alone never produce a block.
        return !buffer.isEmpty() && !buffer.toString().trim().isEmpty();
    }

    public Optional flush() {
        if (!hasContent()) {
            // The buffer is cleared here too so that leftover whitespace does not carry into the
            // next paragraph.
            buffer.setLength(0);
            return Optional.empty();
        }
        String paragraph = buffer.toString().trim();
        buffer.setLength(0);
        return Optional.of(BlockFactory.textBlock(paragraph));
    }

    /**
     * Clears the buffer without producing a block.
     */
    public void clear() {
        buffer.setLength(0);
    }
}
