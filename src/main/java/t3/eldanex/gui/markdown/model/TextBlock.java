package t3.eldanex.gui.markdown.model;

import java.util.List;

/**
 * A paragraph of markdown text: its raw content and its lines as parsed.
 */
public record TextBlock(String content, List lines) implements Block {
}
