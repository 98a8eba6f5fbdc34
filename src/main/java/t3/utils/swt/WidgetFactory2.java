package t3.utils.swt;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Makes the application's standard widgets, so every tab gets the same styles: flat tool bars,
 * bordered single-line texts, read-only combos, full-row-selection tables and trees. Each
 * constant makes one kind of widget with create(); the createToolBar/createTable/createText/
 * createCombo methods make the standard widget of that kind from any factory.
 */
public final class WidgetFactory2<T extends Control> {

    private static final int TOOL_BAR_STYLE = SWT.FLAT | SWT.RIGHT;
    private static final int TEXT_STYLE = SWT.BORDER | SWT.SINGLE;
    private static final int COMBO_STYLE = SWT.READ_ONLY | SWT.DROP_DOWN;
    private static final int TABLE_STYLE = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
    private static final int TREE_STYLE = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;

    public static final WidgetFactory2<ToolBar> TOOL_BAR = new WidgetFactory2<>(ToolBar::new, TOOL_BAR_STYLE);
    public static final WidgetFactory2<ToolBar> TOOLBAR = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> toolBarFactory = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> toolbarFactory = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> DEFAULT = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> INSTANCE = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> instance = TOOL_BAR;
    public static final WidgetFactory2<ToolBar> factory = TOOL_BAR;
    /** Tool bar of a pane header; it wraps its items when the header gets narrow. */
    public static final WidgetFactory2<ToolBar> HEADER_TOOLBAR = new WidgetFactory2<>(ToolBar::new,
            TOOL_BAR_STYLE | SWT.WRAP);
    /** Tool bar inside a text row (the reveal button of a password field), without the label space. */
    public static final WidgetFactory2<ToolBar> INLINE_TOOL_BAR = new WidgetFactory2<>(ToolBar::new, SWT.FLAT);
    /** The global tool bar with labels under the icons. */
    public static final WidgetFactory2<ToolBar> ROBO_TOOLBAR = new WidgetFactory2<>(ToolBar::new, SWT.FLAT | SWT.WRAP);

    public static final WidgetFactory2<Text> TEXT = new WidgetFactory2<>(Text::new, TEXT_STYLE);
    public static final WidgetFactory2<Text> text = TEXT;
    public static final WidgetFactory2<Text> textFactory = TEXT;
    public static final WidgetFactory2<Text> PASSWORD = new WidgetFactory2<>(Text::new, TEXT_STYLE | SWT.PASSWORD);

    public static final WidgetFactory2<Combo> COMBO = new WidgetFactory2<>(Combo::new, COMBO_STYLE);
    public static final WidgetFactory2<Combo> combo = COMBO;
    public static final WidgetFactory2<Combo> comboFactory = COMBO;

    public static final WidgetFactory2<Table> TABLE = new WidgetFactory2<>(Table::new, TABLE_STYLE);
    public static final WidgetFactory2<Table> tableFactory = TABLE;

    public static final WidgetFactory2<Tree> TREE = new WidgetFactory2<>(Tree::new, TREE_STYLE);
    /** The connection tree: one selection at a time, so every action has a single target. */
    public static final WidgetFactory2<Tree> NAVIGATOR_STYLE = new WidgetFactory2<>(Tree::new,
            SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

    private static final Map<Image, Image> DISABLED = new IdentityHashMap<>();

    private final BiFunction<Composite, Integer, T> maker;
    private final int style;

    private WidgetFactory2(BiFunction<Composite, Integer, T> maker, int style) {
        this.maker = maker;
        this.style = style;
    }

    public T create(Composite parent) {
        return maker.apply(parent, style);
    }

    public T newWidget(Composite parent) {
        return create(parent);
    }

    public T createControl(Composite parent) {
        return create(parent);
    }

    public ToolBar createToolBar(Composite parent) {
        return new ToolBar(parent, TOOL_BAR_STYLE);
    }

    public Table createTable(Composite parent) {
        return new Table(parent, TABLE_STYLE);
    }

    public Text createText(Composite parent) {
        return new Text(parent, TEXT_STYLE);
    }

    public Combo createCombo(Composite parent) {
        return new Combo(parent, COMBO_STYLE);
    }

    /**
     * A greyed copy of the image for disabled items. Copies are shared per source image and
     * kept, so callers never dispose them; a copy passed in again comes back unchanged, since
     * tool bars ask for the disabled image on every paint.
     */
    public static Image createDisabledImage(Image image) {
        synchronized (DISABLED) {
            if (DISABLED.containsValue(image)) {
                return image;
            }
            Image copy = DISABLED.get(image);
            if (copy == null || copy.isDisposed()) {
                copy = new Image(Display.getDefault(), image, SWT.IMAGE_DISABLE);
                DISABLED.put(image, copy);
            }
            return copy;
        }
    }

    public static Image toDisabledImage(Image image) {
        return createDisabledImage(image);
    }
}
