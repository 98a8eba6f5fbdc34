/*
 * Single-method rule that tries to parse an inline span at an index.
 */
package t3.eldanex.gui.markdown.model;

@FunctionalInterface
public interface InlineRule {
    ParseResult tryParse(String text, int index, int currentOffset);
}
