package t3.eldanex.gui.markdown.model;

/**
 * A fenced code block: its content is the code between the fences, shown as it is.
 */
public record CustomBlock(String content) implements Block {
}
