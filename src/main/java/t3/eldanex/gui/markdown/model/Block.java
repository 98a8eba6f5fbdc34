/*
 * Sealed block model: each block is either a CustomBlock or a TextBlock, and both expose a content
 * string.
 */
package t3.eldanex.gui.markdown.model;

public sealed interface Block permits CustomBlock, TextBlock {
    String content();

    default boolean isCustomBlock() {
        return this instanceof CustomBlock;
    }

    default boolean isTextBlock() {
        return this instanceof TextBlock;
    }
}
