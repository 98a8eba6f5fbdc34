/*
 * Builds the strip under a code editor: a white panel with a tool bar of indent, unindent and
 * optional format, auto-suggest and help buttons, beside a status panel showing the caret position
 * and, optionally, an error message. The flags passed to the constructor decide once which
 * optional parts exist, and the public setters guard the optional items with WidgetUtils.isAlive.
 * After building, the constructor registers caret and margin listeners on the editor context, so
 * the position text and the left margin follow the editor from then on. Label colors are read from
 * the theme when the instance is created, with fixed fallbacks.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.EditorContext;

public class EditorToolbar extends Composite {

    /**
     * Bit flags, combined with | and passed to the constructor; each one adds one optional part.
     * For example FLAG_FORMAT | FLAG_SHOW_ERRORS (1 | 4 = 5) adds the format button and the error
     * label, but no auto-suggest or help item and no border.
     */
    public static final int FLAG_FORMAT = 1;
    public static final int FLAG_HELP = 1 << 1;
    public static final int FLAG_SHOW_ERRORS = 1 << 2;
    public static final int FLAG_AUTO_SUGGEST = 1 << 3;
    public static final int FLAG_BORDER = 1 << 4;

    private int flags;
    
    private Composite indentPanel;
    private Composite statusPanel;
    private ToolBar toolBar;
    private ToolItem autoSuggestItem;
    private ToolItem helpItem;
    private Label positionLabel;
    private Label errorLabel;
    /**
     * initialMargin is the editor's left margin at construction; currentMargin is the value last
     * chosen for statusLayout.marginLeft, and updateMargin compares the editor against it on each
     * margin change.
     */
    private int initialMargin = 0;
    private int currentMargin = 0;
    private GridLayout statusLayout;
    private Composite parentComposite;
    
    EditorContext editor;
    /**
     * These colors are read once per instance, during field initialization, which runs before the
     * constructor body.
     */
    Color textColor = Theme.getColor("editorToolbar.text-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
    Color errorColor = Theme.getRgbColor("editorToolbar.text-foreground-error", new RGB(156, 85, 85));
    Color okColor = Theme.getRgbColor("editorToolbar.text-foreground-error", new RGB(107, 169, 112));
    
    public EditorToolbar(Composite parent, EditorContext editor, int flags) {
        super(parent, 0);
        this.parentComposite = parent;
        this.editor = editor;
        this.flags = flags;
        // The starting margin is read before buildLayout because buildLayout uses currentMargin as
        // the left margin of this composite's layout.
        this.initialMargin = editor.getLeftMargin();
        this.currentMargin = this.initialMargin;

        buildLayout();
        
        // The listeners are added only after buildLayout, so the labels they update already exist
        // when the first caret or margin event arrives.
        editor.addCaretListener(this::updatePositionText);
        editor.addMarginListener(this::updateMargin);
    }

    private void buildLayout() {
        // This composite's own layout carries the left margin. It is kept in statusLayout because
        // updateMargin later rewrites its marginLeft field directly.
        this.statusLayout = LayoutBuilder.create()
                .setMarginSize(0, 0)
                .setMargins(currentMargin, 0, 0, 0)
                .build();
        
        setLayout(this.statusLayout);
        
        setLayoutData(GridDataBuilder.createFilled()
                .setAlignment(SWT.FILL,SWT.FILL)
                .setGrabExcessSpace(true, false)
                .build());
        
        // Order matters: the tool bar and the status panel are children of indentPanel, and the
        // labels go into statusPanel, so each container must exist before its contents.
        // indentPanel has two columns, so the tool bar and the status panel sit side by side.
        createIndentPanel(this);
        
        createToolBar(indentPanel);
        
        addToolItems(toolBar);
        
        createStatusPanel(indentPanel);
        
        createPositionLabel();
        
        if ((flags & FLAG_SHOW_ERRORS) != 0) {
            createErrorLabel();
        }
    }

    private void createIndentPanel(Composite parent) {
        // With FLAG_BORDER the bottom margin grows from 2 to 3 pixels, and the same boolean is
        // passed to paintBorder on every paint.
        boolean border = (flags & FLAG_BORDER) != 0;
        
        indentPanel = new Composite(parent,SWT.NONE);
        
        indentPanel.setLayout(LayoutBuilder.createInner()
                .setColumns(2)
                .setMargins(0, 0, 3, border ? 3 : 2)
                .build());
        
        indentPanel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSizeHint(-1, -1)
                .setGrabExcessSpace(true, false)
                .build());
        
        indentPanel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        
        // The paint listener draws the border on each paint event, with the border argument fixed
        // to the value computed when the panel was created.
        indentPanel.addPaintListener (e -> WidgetUtils.paintBorder(e.gc, indentPanel, true, border, false, false));
    }

    private void createToolBar(Composite parent) {
        toolBar = WidgetFactory2.toolBarFactory.createToolBar(parent);
        
        toolBar.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.BEGINNING, SWT.CENTER)
                .setGrabExcessSpace(true, false)
                .build());
        
        // The tool bar, the status panel and both labels take the editor text widget's background,
        // each set through WidgetUtils.runOnWidget.
        WidgetUtils.runOnWidget(toolBar, () -> 
                    toolBar.setBackground(editor.getEditorArea().getTextWidget().getBackground()));
    }
    
    private void createStatusPanel(Composite parent) {
        statusPanel = new Composite(parent, SWT.NONE);
        
        statusPanel.setLayout(LayoutBuilder.create()
                .setColumns(2)
                .setSpacing(5, 1)
                .setMarginSize(5, 0)
                .build());
        WidgetUtils.runOnWidget(statusPanel, () -> statusPanel.setBackground(editor.getEditorArea().getTextWidget().getBackground()));
    }

    private void addToolItems(ToolBar bar) {
        // Items are added left to right: auto-suggest toggle (SWT.CHECK, so it keeps a pressed
        // state), format, indent, unindent, help. Indent and unindent are always added; the others
        // depend on the flags. Only the auto-suggest and help items are kept in fields, because
        // callers attach their behavior later through the add and set methods below, while the
        // other buttons get their listeners here.
        if ((flags & FLAG_AUTO_SUGGEST) != 0) {
            autoSuggestItem = new ToolItem(bar, SWT.CHECK);
            autoSuggestItem.setImage(IconRegistry2.getIcon(IconKey.AutoSuggestAlternate));
        }
        
        if ((flags & FLAG_FORMAT) != 0) {
            ToolItem item = new ToolItem(bar, SWT.PUSH);
            item.setImage(IconRegistry2.getIcon(IconKey.TextFormatSmall));
            ShortcutUtils.setToolTip(item, "Format Code", ActionIds.CODE_EDITORS_FORMAT_SCRIPT);
            item.addSelectionListener(new FormatCodeListener(this));
        }
        
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(IconKey.TextIndentSmall));
        ShortcutUtils.setToolTip(item, "Indent Code", ActionIds.CODE_EDITORS_INDENT_CODE);
        item.addSelectionListener(new IndentCodeListener(this));
        
        item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(IconKey.TextIndentRemoveSmall));
        ShortcutUtils.setToolTip(item, "Unindent Code", ActionIds.CODE_EDITORS_DEDENT_CODE);
        item.addSelectionListener(new DedentCodeListener(this));
        
        if ((flags & FLAG_HELP) != 0) {
            helpItem = new ToolItem(bar, SWT.PUSH);
            helpItem.setImage(IconRegistry2.getIcon(IconKey.HelpAlternate));
        }
    }

    /**
     * Returns null when the toolbar was built without FLAG_AUTO_SUGGEST, since the field is
     * assigned nowhere else.
     */
    public ToolItem getAutoSuggestItem() {
        return autoSuggestItem;
    }

    /**
     * The field stays null unless FLAG_AUTO_SUGGEST was given; the listener is added only when
     * WidgetUtils.isAlive accepts the item.
     */
    public void addAutoSuggestListener(int eventType, Listener listener) {
        if (WidgetUtils.isAlive(autoSuggestItem)) {
            autoSuggestItem.addListener(eventType, listener);
        }
    }

    public void setAutoSuggestTooltip(String txt) {
        if (WidgetUtils.isAlive(autoSuggestItem)) {
            autoSuggestItem.setToolTipText(txt);
        }
    }

    /**
     * The same guard applies to the help item, which exists only with FLAG_HELP.
     */
    public void addHelpListener(int eventType, Listener listener) {
        if (WidgetUtils.isAlive(helpItem)) {
            helpItem.addListener(eventType, listener);
        }
    }

    public void setHelpTooltip(String txt) {
        if (WidgetUtils.isAlive(helpItem)) {
            helpItem.setToolTipText(txt);
        }
    }
    
    private void createPositionLabel() {
        positionLabel = new Label(statusPanel, SWT.NONE);
        // This is the text shown until the first caret event; updatePositionText later writes the
        // same "Lin n, Col m" form.
        positionLabel.setText("Lin 1, Col 1");
        positionLabel.setFont(FontCache.getFont(FontKey.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault()));
        WidgetUtils.runOnWidget(positionLabel, () -> {
            positionLabel.setBackground(editor.getEditorArea().getTextWidget().getBackground());
            positionLabel.setForeground(textColor);
        });
    }
    
    public void setPositionText(String s) {
        if (WidgetUtils.isAlive(positionLabel)) {
        	positionLabel.setText(s);
            // The status panel is laid out again because the new text can be wider or narrower
            // than the old one, for example when "Col 9" becomes "Col 10".
            WidgetUtils.runOnWidget(positionLabel, () -> positionLabel.getParent().layout(true, true));
        }
    }
    
    /**
     * Called by the editor's margin listener. In margin mode 0 the toolbar keeps its initial
     * margin whatever the editor reports; in any other mode it follows the editor. Example:
     * initial 40, mode 0, editor now 60: currentMargin is reset to 40 and layoutChanged is set; 60
     * differs from 40, so 40 is kept and applied. Mode 1, editor 60, current 40: currentMargin
     * becomes 60 and 60 is applied.
     */
    private void updateMargin() {
        if (!isDisposed()) {
            int margin = editor.getLeftMargin();
            int marginMode = editor.getOptions().getMarginMode();
            boolean layoutChanged = false;
            
            // margin mode 0 falls back to the initial margin
            if (marginMode == 0 && margin != initialMargin) {
                currentMargin = initialMargin;
                layoutChanged = true;
            }
            
            if (margin != currentMargin) {
                currentMargin = layoutChanged ? currentMargin : margin;
                
                if (!WidgetUtils.isDisposed(parentComposite)) {
                    // The write is queued through WidgetUtils.asyncExec and reads currentMargin
                    // when it runs, so the latest value wins if several updates arrive before it
                    // runs. Only marginLeft changes and no layout() call is made here, so the new
                    // margin shows at the next layout pass.
                    WidgetUtils.asyncExec(() -> {
                        if (statusLayout != null) {
                            statusLayout.marginLeft = currentMargin;
                        }
                    });
                }
            }
        }
    }
    
    private void updatePositionText() {
        if (!isDisposed()) {
	        // The caret line and column are used exactly as the editor context returns them, with
	        // no offset added here.
	        String s = "Lin " + editor.getCaretLine() + ", Col " + editor.getCaretColumn();
	        setPositionText(s);
        }
    }
    private void createErrorLabel() {
        errorLabel = new Label(statusPanel, SWT.NONE);
        // The label starts in the ok state; setErrorText later changes both its text and its
        // color.
        errorLabel.setText("No errors");
        errorLabel.setFont(FontCache.getFont(FontKey.BOTTOM_TOOLBAR_LABEL_FONT, Display.getDefault()));
        WidgetUtils.runOnWidget(errorLabel, () -> {
            errorLabel.setBackground(editor.getEditorArea().getTextWidget().getBackground());
            errorLabel.setForeground(okColor);
        });
    }
    
    /**
     * This has an effect only when the toolbar was built with FLAG_SHOW_ERRORS. A true error flag
     * picks errorColor and false picks okColor; the whole toolbar is then laid out again because
     * the message width changes.
     */
    public void setErrorText(String s, boolean error) {
        if (WidgetUtils.isAlive(errorLabel)) {
            errorLabel.setText(s);
            if (error) {
                WidgetUtils.runOnWidget(errorLabel, () -> errorLabel.setForeground(errorColor));
            } else {
                WidgetUtils.runOnWidget(errorLabel, () -> errorLabel.setForeground(okColor));
            }
            layout(true, true);
        }
    }
}
