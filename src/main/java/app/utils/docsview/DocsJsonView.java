package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField2;
import dbtool.utils.export.ExportFormat;
import t3.utils.DisplayFormat;
import t3.utils.EvaluationContext;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.gui.colorpresets.EditorColorable;
import t3.utils.properties.AppSettings;

/**
 * The JSON view of a documents view: the documents as text, one after the other, in the JSON
 * format chosen (shell notation by default). The text is read-only; editing goes through the
 * document editor.
 */
public class DocsJsonView extends Composite {

    private static final Pattern TOKEN = Pattern.compile("(//[^\\n]*)|(\"(?:\\\\.|[^\"\\\\])*\")"
            + "|(-?\\b\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?\\b)|\\b(true|false|null|undefined)\\b|([A-Za-z_$][\\w$]*)|([{}\\[\\]:,()])");

    private final StyledText text;
    private final EvaluationContext formatter;
    private DisplayFormat format;
    private List<? extends DocumentField2> documents = List.of();

    public DocsJsonView(Composite parent, EvaluationContext formatter) {
        super(parent, SWT.NONE);
        this.formatter = formatter;
        this.format = formatter.getDefaultFormat();
        setLayout(new FillLayout());
        text = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
    }

    /** Writes the documents shown in the format from now on. */
    public void setFormat(ExportFormat exportFormat) {
        this.format = formatter.createFormat(exportFormat);
        showDocuments(documents, false);
    }

    /** Shows the documents; with resetScroll the text starts at its top again. */
    public void showDocuments(List<? extends DocumentField2> documents, boolean resetScroll) {
        this.documents = documents;
        int top = text.getTopIndex();
        text.setText(documents.stream().map(document -> format.formatField(document).text)
                .collect(Collectors.joining(System.lineSeparator())));
        text.setTopIndex(resetScroll ? 0 : top);
        colorTokens();
    }

    /**
     * Colours the text's tokens as the preferences give the JSON view's colours: strings,
     * numbers, keywords (true, false, null), names (keys and type wrappers such as ObjectId),
     * punctuation and comments.
     */
    private void colorTokens() {
        ColorScheme colors = AppSettings.getInstance().getColorScheme(AppSettings.EDITOR_COLORS,
                ColorScheme.defaultEditorColors());
        List<StyleRange> ranges = new ArrayList<>();
        Matcher token = TOKEN.matcher(text.getText());
        while (token.find()) {
            EditorColorable kind = token.group(1) != null ? EditorColorable.COMMENT
                    : token.group(2) != null ? EditorColorable.STRING
                    : token.group(3) != null ? EditorColorable.NUMBER
                    : token.group(4) != null ? EditorColorable.KEYWORD
                    : token.group(5) != null ? EditorColorable.IDENTIFIER : EditorColorable.PUNCTUATION;
            Color color = DocsTreeView.colorOf(colors, kind);
            if (color != null) {
                ranges.add(new StyleRange(token.start(), token.end() - token.start(), color, null));
            }
        }
        text.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    public StyledText getTextWidget() {
        return text;
    }

    /** The text of the documents shown, as the format wrote them. */
    public String getText() {
        return text.getText();
    }
}
