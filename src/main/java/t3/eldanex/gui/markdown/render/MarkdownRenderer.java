/*
 * Renders markdown content into SWT widgets inside a parent Composite. Content is parsed into
 * blocks by MarkdownDocument. Custom blocks go to an optional block renderer, and text blocks
 * become StyledText widgets whose style ranges come from StyledTextBuilder and RangeStyler. The
 * renderer creates its own fonts from the parent's font and frees them when the parent is disposed
 * or dispose is called. create returns a PanelBuilder, and the constructor reads that builder's
 * fields.
 */
package t3.eldanex.gui.markdown.render;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aihelper.AiHelperTheme;
import t3.eldanex.gui.aihelper.markdown.core.MarkdownDocument;
import t3.eldanex.gui.markdown.model.Block;
import t3.eldanex.gui.markdown.model.CustomBlock;
import t3.eldanex.gui.markdown.model.TextBlock;
import t3.utils.swt.GridDataBuilder;

public class MarkdownRenderer {

    private final Font defaultFont;
    private final BlockRenderer codeBlockRenderer;
    private final TextRenderer textRenderer;
    private final MarkdownDocument parser;
    private final RangeStyler styleMapper;
    private final StyledTextBuilder styledTextBuilder;
    /**
     * Every font made by createFont is recorded here so that dispose can release it, because SWT
     * fonts are not freed by garbage collection.
     */
    private final List<Font> ownedFonts;

    MarkdownRenderer(PanelBuilder builder) {
        this.codeBlockRenderer = builder.reviewListener;
        this.textRenderer = builder.renderer;
        this.ownedFonts = new ArrayList<>();

        // Tying dispose to the parent's lifetime releases the fonts when the widget tree goes
        // away.
        builder.parent.addDisposeListener(e -> dispose());

        // Only the first FontData of the parent font is used as the base for all sizes.
        FontData fontData = builder.parent.getFont().getFontData()[0];
        // Style 0 equals SWT.NORMAL, so this copies the parent font at its own size.
        this.defaultFont = createFont(builder.parent, fontData, 0, 0);
        this.parser = new MarkdownDocument();

        // Headings use bold fonts 6, 4 and 2 points above the base size; for a 10-point base that
        // gives 16, 14 and 12.
        Font largeFont = createFont(builder.parent, fontData, 6, SWT.BOLD);
        Font mediumFont = createFont(builder.parent, fontData, 4, SWT.BOLD);
        Font smallFont = createFont(builder.parent, fontData, 2, SWT.BOLD);

        this.styleMapper = RangeStyler.newBuilder()
                .setLargeFont(largeFont)
                .setMediumFont(mediumFont)
                .setSmallFont(smallFont)
                .setCodeColors(AiHelperTheme.CODE_BACKGROUND, AiHelperTheme.CODE_FOREGROUND)
                .build();

        this.styledTextBuilder = new StyledTextBuilder(styleMapper);
    }

    public static PanelBuilder create(Composite parent) {
        return new PanelBuilder(parent);
    }

    public void render(Composite parent, String content) {
        List blocks = parser.parse(content);
        // previousBlock starts as null so the first text block gets no extra indent.
        Block previousBlock = null;

        for (Object obj : blocks) {
            renderBlock(parent, (Block) obj, previousBlock);
            previousBlock = (Block) obj;
        }
    }

    public void dispose() {
        for (Font font : ownedFonts) {
            if (font != null && !font.isDisposed()) {
                font.dispose();
            }
        }
        // Clearing the list makes a repeated call do nothing.
        ownedFonts.clear();
    }

    private void renderBlock(Composite parent, Block block, Block previousBlock) {
        if (block instanceof CustomBlock) {
            renderCustomBlock(parent, (CustomBlock) block);
        } else if (block instanceof TextBlock) {
            // A text block that directly follows a custom block gets extra top spacing.
            renderTextBlock(parent, (TextBlock) block, previousBlock instanceof CustomBlock);
        }
    }

    private void renderCustomBlock(Composite parent, CustomBlock block) {
        // With no block renderer set, custom blocks are skipped and produce no widget.
        if (codeBlockRenderer != null) {
            codeBlockRenderer.render(parent, block.content());
        }
    }

    private void renderTextBlock(Composite parent, TextBlock textBlock, boolean needsIndentation) {
        StageNode stageNode = styledTextBuilder.build(textBlock);
        String textContent = stageNode.text();
        StyledText styledText = createText(parent, textContent);

        if (needsIndentation) {
            Object layoutData = styledText.getLayoutData();
            // Layout data from a custom text renderer may not be GridData; in that case no indent
            // is applied.
            if (layoutData instanceof GridData) {
                ((GridData) layoutData).verticalIndent = 4;
            }
        }

        StyleRange[] styleRanges = stageNode.styleRanges();
        // Redraw is suspended while the text, spacing and ranges change, and the finally block
        // turns it back on even if one of these calls throws.
        styledText.setRedraw(false);
        try {
            // The text is set before the ranges because StyledText rejects ranges that reach past
            // its text.
            styledText.setText(textContent);
            styledText.setLineSpacing(4);
            styledText.setStyleRanges(styleRanges);
        } finally {
            styledText.setRedraw(true);
        }

        addSelectionHandler(styledText, styleRanges);
    }

    private void addSelectionHandler(StyledText styledText, StyleRange[] styleRanges) {
        // Each widget gets its own listener bound to its own ranges.
        styledText.addMouseListener(new SelectionOnDoubleClick(this, styledText, styleRanges));
    }

    private StyledText createText(Composite parent, String content) {
        // A supplied text renderer builds the widget from the content. The default widget is
        // created empty, and the text is set afterwards in either case.
        if (textRenderer != null) {
            return textRenderer.render(parent, content);
        }
        return createDefaultText(parent);
    }

    private StyledText createDefaultText(Composite parent) {
        StyledText styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        styledText.setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, false)
                .build());

        styledText.setBackground(parent.getBackground());
        // Removing the caret and matching the parent background leave a read-only display that
        // still allows selection.
        styledText.setCaret(null);
        styledText.setFont(defaultFont);
        return styledText;
    }

    private Font createFont(Composite parent, FontData fontData, int heightDelta, int style) {
        // heightDelta adds points to the base height, and the font is registered for disposal
        // before it is returned.
        Font font = new Font(parent.getDisplay(), fontData.getName(), fontData.getHeight() + heightDelta, style);
        ownedFonts.add(font);
        return font;
    }
}
