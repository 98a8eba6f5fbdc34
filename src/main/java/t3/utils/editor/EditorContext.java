package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.messages.MessageKey;
import t3.eldanex.gui.messages.MessageSinkImpl;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.textedit.actions.CopyAction;
import t3.utils.textedit.actions.CutAction;
import t3.utils.textedit.actions.EditorAction;
import t3.utils.textedit.actions.PasteAction;
import t3.utils.textedit.actions.RedoAction;
import t3.utils.textedit.actions.SelectAllAction;
import t3.utils.textedit.actions.UndoAction;

/**
 * The code editor of the application (SQL, JSON, generated code, logs): a JFace source viewer
 * with highlighting of its language, a context menu, optional line numbers, undo and bracket
 * matching. What it offers is chosen by the flags.
 */
public class EditorContext extends Composite {

    /** The text cannot be changed by the user. */
    public static final int READ_ONLY = 1;
    /** Changes can be undone and redone. */
    public static final int UNDO = 2;
    /** Line numbers are shown left of the text. */
    public static final int LINE_NUMBERS = 4;
    /** Long lines wrap instead of scrolling. */
    public static final int WRAP = 16;
    /** The bracket matching the one at the caret is marked. */
    public static final int MATCH_BRACKETS = 1024;

    private static final int UNDO_LEVELS = 200;
    private static final int INDENT = 4;

    private EditorLanguage language;
    private final int flags;
    private final SourceViewer viewer;
    private final Menu contextMenu;
    private final List<Runnable> caretListeners = new ArrayList<>();
    private TextViewerUndoManager undoManager;
    private Font sizedFont;
    private Point preferredSize;
    private ContentAssistant assistant;
    private IContentAssistProcessor assistProcessor;
    private boolean assistKeyInstalled;
    private final List<Runnable> marginListeners = new ArrayList<>();
    private int lastLeftMargin;
    /** The bar above the text for notes about the editor itself; made when first needed. */
    private MessageSinkImpl messageBar;

    public EditorContext(Composite parent, int style, EditorLanguage language, int flags) {
        super(parent, style & SWT.BORDER);
        this.language = language;
        this.flags = flags;
        // One column: the text fills it; a message bar may be shown above the text.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        CompositeRuler ruler = null;
        if ((flags & LINE_NUMBERS) != 0) {
            ruler = new CompositeRuler();
            ruler.addDecorator(0, new LineNumberRulerColumn());
        }
        int viewerStyle = SWT.MULTI | SWT.V_SCROLL | ((flags & WRAP) != 0 ? SWT.WRAP : SWT.H_SCROLL);
        viewer = new SourceViewer(this, ruler, viewerStyle);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.configure(new Configuration());
        viewer.setDocument(new org.eclipse.jface.text.Document());
        viewer.setEditable((flags & READ_ONLY) == 0);
        StyledText text = viewer.getTextWidget();
        text.setData(EditorContext.class.getName(), this);
        text.setFont(JFaceResources.getTextFont());
        if ((flags & UNDO) != 0) {
            undoManager = new TextViewerUndoManager(UNDO_LEVELS);
            undoManager.connect(viewer);
            viewer.setUndoManager(undoManager);
            text.addListener(SWT.KeyDown, e -> {
                if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'z' || e.keyCode == 'y')) {
                    boolean redo = e.keyCode == 'y' || (e.stateMask & SWT.SHIFT) != 0;
                    viewer.doOperation(redo ? ITextOperationTarget.REDO : ITextOperationTarget.UNDO);
                    e.doit = false;
                }
            });
        }
        // StyledText binds no key to select all; Ctrl+A does it, as the context menu's Select all.
        text.addListener(SWT.KeyDown, e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
                text.selectAll();
                e.doit = false;
            }
        });
        if ((flags & MATCH_BRACKETS) != 0) {
            BracketMatcher.install(viewer);
        }
        text.addListener(SWT.Modify, e -> fireCaret());
        lastLeftMargin = text.getLeftMargin();
        text.addListener(SWT.Modify, e -> checkMargin());
        text.addListener(SWT.Resize, e -> checkMargin());
        text.addCaretListener(e -> fireCaret());
        contextMenu = buildContextMenu(new Menu(text));
        text.setMenu(contextMenu);
    }

    /** An editor that offers the hints of the provider (the SQL tab's completion source). */
    public EditorContext(Composite parent, int style, EditorLanguage language, int flags, Object hintProvider) {
        this(parent, style, language, flags);
        setHintProvider(hintProvider);
    }

    // ---------------------------------------------------------------- viewer and text

    public SourceViewer getViewer() {
        return viewer;
    }

    public SourceViewer getSourceViewer() {
        return viewer;
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    public SourceViewer getEditorArea() {
        return viewer;
    }

    public IDocument getDocument() {
        return viewer.getDocument();
    }

    public String getText() {
        return getDocument().get();
    }

    /** Replaces the text; the caret goes to the start. */
    public void setText(String text) {
        getDocument().set(text == null ? "" : text);
        if (undoManager != null) {
            undoManager.reset();
        }
    }

    public void setText() {
        setText("");
    }

    public void setEditable(boolean editable) {
        viewer.setEditable(editable);
    }

    /** Focuses the text; false once the text is gone (SWT moves the focus while disposing). */
    @Override
    public boolean setFocus() {
        StyledText text = viewer.getTextWidget();
        return text != null && !text.isDisposed() && text.setFocus();
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        viewer.getTextWidget().addFocusListener(listener);
    }

    public void addEditorFocusListener(FocusListener listener) {
        addFocusListener(listener);
    }

    /** Highlights the text as the other language from now on. */
    public void setLanguage(EditorLanguage language) {
        this.language = language;
        viewer.unconfigure();
        viewer.configure(new Configuration());
        refreshHighlighting();
    }

    public void setSelection(int offset, int length) {
        setSelectionRange(offset, length);
    }

    public void setSelectionRange(int offset, int length) {
        viewer.setSelectedRange(offset, length);
        viewer.revealRange(offset, length);
    }

    public void setTopLine(int line) {
        viewer.setTopIndex(line);
    }

    public void setTabWidth(int width) {
        viewer.getTextWidget().setTabs(width);
    }

    /** Line (0-based) of the offset; -1 for an offset outside the text. */
    public int getLineOf(int offset) {
        try {
            return getDocument().getLineOfOffset(offset);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    public int getLineStart(int line) {
        try {
            return getDocument().getLineOffset(line);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    /** Offset right after the line's last character, before its delimiter. */
    public int getLineEnd(int line) {
        try {
            return getDocument().getLineOffset(line) + getDocument().getLineLength(line)
                    - (getDocument().getLineDelimiter(line) == null ? 0 : getDocument().getLineDelimiter(line).length());
        } catch (BadLocationException e) {
            return -1;
        }
    }

    /** 1-based line of the caret. */
    public int getCaretLine() {
        StyledText text = viewer.getTextWidget();
        return text.getLineAtOffset(text.getCaretOffset()) + 1;
    }

    /** 1-based column of the caret. */
    public int getCaretColumn() {
        StyledText text = viewer.getTextWidget();
        int offset = text.getCaretOffset();
        return offset - text.getOffsetAtLine(text.getLineAtOffset(offset)) + 1;
    }

    public void addCaretListener(Runnable listener) {
        caretListeners.add(listener);
    }

    /** Told of every change of the text, typed or set. */
    public void addChangeListener(ModifyListener listener) {
        viewer.getTextWidget().addModifyListener(listener);
    }

    private void fireCaret() {
        for (Runnable listener : new ArrayList<>(caretListeners)) {
            listener.run();
        }
    }

    /** Told when the text's left margin changed, which is checked as the text or its size changes. */
    public void addMarginListener(Runnable listener) {
        marginListeners.add(listener);
    }

    private void checkMargin() {
        int margin = getLeftMargin();
        if (margin != lastLeftMargin) {
            lastLeftMargin = margin;
            for (Runnable listener : new ArrayList<>(marginListeners)) {
                listener.run();
            }
        }
    }

    public int getLeftMargin() {
        return viewer.getTextWidget().getLeftMargin();
    }

    /** The options the editor was made with, as the bars around it read them. */
    public Options getOptions() {
        return new Options(flags);
    }

    /** The editor's options, read from the flags it was made with. */
    public static final class Options {

        /** Margin mode: bars beside the text keep their first margin. */
        public static final int MARGIN_FIXED = 0;
        /** Margin mode: bars beside the text follow the text's margin, which moves with the line numbers. */
        public static final int MARGIN_FOLLOWS_TEXT = 1;

        private final int flags;

        private Options(int flags) {
            this.flags = flags;
        }

        /** How bars beside the text align with it: MARGIN_FOLLOWS_TEXT where line numbers are shown. */
        public int getMarginMode() {
            return (flags & LINE_NUMBERS) != 0 ? MARGIN_FOLLOWS_TEXT : MARGIN_FIXED;
        }
    }

    public int getLineHeight() {
        return viewer.getTextWidget().getLineHeight();
    }

    // ---------------------------------------------------------------- look

    public void setFontSize(int points) {
        FontData[] data = JFaceResources.getTextFont().getFontData();
        for (FontData fd : data) {
            fd.setHeight(points);
        }
        Font old = sizedFont;
        sizedFont = new Font(getDisplay(), data);
        viewer.getTextWidget().setFont(sizedFont);
        if (old != null) {
            old.dispose();
        } else {
            addDisposeListener(e -> sizedFont.dispose());
        }
    }

    /** Size the editor asks its layout for, instead of the size of its text. */
    public void setPreferredSize(int width, int height) {
        preferredSize = new Point(width, height);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (preferredSize != null) {
            return new Point(wHint == SWT.DEFAULT ? preferredSize.x : wHint, hHint == SWT.DEFAULT ? preferredSize.y : hHint);
        }
        return super.computeSize(wHint, hHint, changed);
    }

    /**
     * Shows a note in a bar above the text, e.g. that completion is not ready yet; a note of the
     * same key is replaced. It stays until {@link #dismiss} is called with its key.
     */
    public void showMessage(MessageKey key, String text) {
        if (messageBar == null || messageBar.isDisposed()) {
            messageBar = new MessageSinkImpl(this, SWT.NONE, false);
            messageBar.moveAbove(viewer.getControl());
        }
        messageBar.showInfo(key, text);
        layout(true, true);
    }

    /** Takes the note of the key away; nothing happens when none is shown. */
    public void dismiss(MessageKey key) {
        if (messageBar != null && !messageBar.isDisposed() && messageBar.isShowing(key)) {
            messageBar.dismiss(key);
            layout(true, true);
        }
    }

    /** Highlights the text again, after the theme or the language's colours changed. */
    public void refreshHighlighting() {
        viewer.invalidateTextPresentation();
    }

    public void refresh() {
        refreshHighlighting();
    }

    /** Takes the editor out of use while its text is being worked on elsewhere. */
    public void suspend() {
        viewer.setEditable(false);
    }

    public void resume() {
        viewer.setEditable((flags & READ_ONLY) == 0);
    }

    /** Empties the editor and forgets its undo history. */
    public void resetEditor() {
        setText("");
    }

    // ---------------------------------------------------------------- editing

    /** Re-indents JSON content; text that is not a JSON document stays as it is. */
    public void formatContent() {
        try {
            String formatted = Document.parse(getText())
                    .toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build());
            setText(formatted);
        } catch (RuntimeException notJson) {
            getDisplay().beep();
        }
    }

    public void formatCode() {
        formatContent();
    }

    /** Indents the lines of the selection, or the caret's line, by one step. */
    public void indentCode() {
        Point selection = viewer.getSelectedRange();
        int first = getLineOf(selection.x);
        int last = getLineOf(selection.x + Math.max(0, selection.y - 1));
        try {
            // One replace, so that one undo takes the whole indent back.
            int start = getDocument().getLineOffset(first);
            int end = getLineEnd(last);
            String block = getDocument().get(start, end - start);
            String indent = " ".repeat(INDENT);
            getDocument().replace(start, end - start, indent + block.replaceAll("(\\R)", "$1" + indent));
        } catch (BadLocationException e) {
            getDisplay().beep();
        }
    }

    // ---------------------------------------------------------------- menu and hints

    public Menu getContextMenu() {
        return contextMenu;
    }

    /** The editor's context menu: cut, copy, paste and select all; subclasses add to it. */
    protected Menu buildContextMenu(Menu menu) {
        int[] operations = {ITextOperationTarget.UNDO, ITextOperationTarget.REDO, ITextOperationTarget.CUT,
                ITextOperationTarget.COPY, ITextOperationTarget.PASTE, ITextOperationTarget.SELECT_ALL};
        List<EditorAction> actions = getEditorActions();
        for (int i = 0; i < actions.size(); i++) {
            if (i == 2 || i == 5) new MenuItem(menu, SWT.SEPARATOR);
            addOperation(menu, actions.get(i), operations[i]);
        }
        return menu;
    }

    private void addOperation(Menu menu, EditorAction action, int operation) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getDescription());
        ShortcutUtils.setMenuAccelerator(item, action.getCommandId());
        item.addListener(SWT.Selection, e -> action.run());
        item.setEnabled(viewer.canDoOperation(operation));
        Listener enable = e -> item.setEnabled(viewer.canDoOperation(operation));
        menu.addListener(SWT.Show, enable);
        item.addListener(SWT.Dispose, e -> menu.removeListener(SWT.Show, enable));
    }

    /** Adds the editor's context menu entries to the menu (a menu built anew each time it opens). */
    public void fillContextMenu(Menu menu) {
        buildContextMenu(menu);
    }

    /**
     * The editing commands of the text (undo, redo, cut, copy, paste, select all), in the order of
     * the context menu; editors with a shortcut table bind them to their commands' keys.
     */
    public List<EditorAction> getEditorActions() {
        StyledText text = viewer.getTextWidget();
        return List.of(new UndoAction(text), new RedoAction(text), new CutAction(text), new CopyAction(text),
                new PasteAction(text), new SelectAllAction(text));
    }

    /**
     * Offers the hints of the provider while typing, when it is a content assist processor;
     * Ctrl+Space asks for them at any time.
     */
    public void setHintProvider(Object hintProvider) {
        if (!(hintProvider instanceof IContentAssistProcessor)) {
            return;
        }
        if (assistant != null) {
            assistant.uninstall();
        }
        assistProcessor = (IContentAssistProcessor) hintProvider;
        assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(assistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(true);
        assistant.install(viewer);
        if (!assistKeyInstalled) {
            assistKeyInstalled = true;
            viewer.getTextWidget().addListener(SWT.KeyDown, e -> {
                if (assistant != null && (e.stateMask & SWT.MOD1) != 0 && e.character == ' ') {
                    assistant.showPossibleCompletions();
                    e.doit = false;
                }
            });
        }
    }

    /** Installs the processor as the editor's completion source, replacing the one before. */
    public void setContentAssist(IContentAssistProcessor processor) {
        setHintProvider(processor);
    }

    /** The completion source installed, or null. */
    public IContentAssistProcessor getContentAssistProcessor() {
        return assistProcessor;
    }

    // ---------------------------------------------------------------- highlighting

    private static TextAttribute attribute(String themeName, RGB fallback, int style) {
        return new TextAttribute(Theme.getColor(themeName, ColorRegistry.getColor(fallback)), null, style);
    }

    private IRule[] rules() {
        IToken keyword = new Token(attribute("editor-keyword", new RGB(0, 0, 160), SWT.BOLD));
        IToken string = new Token(attribute("editor-string", new RGB(42, 0, 255), SWT.NORMAL));
        IToken comment = new Token(attribute("editor-comment", new RGB(63, 127, 95), SWT.ITALIC));
        IToken number = new Token(attribute("editor-number", new RGB(125, 0, 125), SWT.NORMAL));
        List<IRule> rules = new ArrayList<>();
        if (language.lineComment != null) {
            rules.add(new EndOfLineRule(language.lineComment, comment));
        }
        if (language.blockCommentStart != null) {
            rules.add(new MultiLineRule(language.blockCommentStart, language.blockCommentEnd, comment));
        }
        if (language != EditorLanguage.NO_LANGUAGE) {
            rules.add(new SingleLineRule("\"", "\"", string, '\\'));
            rules.add(new SingleLineRule("'", "'", string, '\\'));
            rules.add(new NumberRule(number));
            WordRule words = new WordRule(new IWordDetector() {
                @Override
                public boolean isWordStart(char c) {
                    return Character.isJavaIdentifierStart(c);
                }

                @Override
                public boolean isWordPart(char c) {
                    return Character.isJavaIdentifierPart(c);
                }
            }, Token.UNDEFINED, language == EditorLanguage.SQL);
            for (String word : language.keywords) {
                words.addWord(word, keyword);
            }
            rules.add(words);
        }
        return rules.toArray(new IRule[0]);
    }

    /** Highlighting of the editor's language. */
    private final class Configuration extends SourceViewerConfiguration {
        @Override
        public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
            PresentationReconciler reconciler = new PresentationReconciler();
            RuleBasedScanner scanner = new RuleBasedScanner();
            scanner.setRules(rules());
            DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
            reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
            reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
            return reconciler;
        }
    }
}
