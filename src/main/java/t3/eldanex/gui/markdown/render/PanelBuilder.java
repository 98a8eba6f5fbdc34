package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.widgets.Composite;

/**
 * Builder for creating MarkdownRenderer instances.
 */
public class PanelBuilder {

    /**
     * Fields are package-visible so the MarkdownRenderer constructor can read them from this
     * builder.
     */
    final Composite parent;
    BlockRenderer reviewListener;
    TextRenderer renderer;

    /**
     * Creates panel builder with composite parent.
     *
     * @param composite SWT composite
     */
    PanelBuilder(Composite composite) {
        this.parent = composite;
    }

    /**
     * Sets the review listener.
     *
     * @return this builder
     */
    public PanelBuilder setReviewListener(BlockRenderer listener) {
        this.reviewListener = listener;
        return this;
    }

    /**
     * Sets the text renderer.
     *
     * @return this builder
     */
    public PanelBuilder setRenderer(TextRenderer textRenderer) {
        this.renderer = textRenderer;
        return this;
    }

    /**
     * Builds a new MarkdownRenderer instance.
     *
     * @return built markdown renderer
     */
    public MarkdownRenderer build() {
        // Each call creates a new renderer from the builder's current values.
        return new MarkdownRenderer(this);
    }
}
