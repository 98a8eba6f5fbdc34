package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.WidgetUtils;

/**
 * A tab of the main window's tab area. Its control is the tab's content, usually a
 * TabContentComposite. Besides the plain CTabItem it knows whether its content has unsaved
 * changes (shown as a leading "*"), whether it is still loading, the colour the user gave it,
 * and the listeners of named tab events such as a rename.
 */
public class AppTabItem extends TabItemBase {

    /** The event fired after the user renamed the tab; tabs that listen for it can be renamed. */
    public static final String RENAME_EVENT = "ScriptEditorRename";

    private static final String MODIFIED_MARK = "*";

    private final Map<String, List<Consumer<AppTabItem>>> listeners = new HashMap<>();
    private final List<BiConsumer<AppTabItem, AppTabItem>> replacedListeners = new ArrayList<>();

    private String label = "";
    private boolean modified;
    private boolean loading;
    private Image imageBeforeLoading;
    private Color tabColor;
    private String tabKey;

    public AppTabItem(ClientHandle folder, int style) {
        super(folder, style);
    }

    public AppTabItem(ClientHandle folder, int style, int index) {
        super(folder, style, index);
    }

    public ClientHandle getFolder() {
        return (ClientHandle) getParent();
    }

    public ClientHandle getTabFolder() {
        return getFolder();
    }

    /** The tab's content when it is a TabContentComposite, else null. */
    public TabContentComposite getContent() {
        Control control = getControl();
        return control instanceof TabContentComposite ? (TabContentComposite) control : null;
    }

    /** The content, for code that takes the tab's content lazily. */
    public Object getSupplier() {
        return getContent();
    }

    // ---------------------------------------------------------------- title

    @Override
    public void setText(String text) {
        label = text == null ? "" : text;
        super.setText(modified ? MODIFIED_MARK + label : label);
    }

    /** The title without the unsaved-changes mark. */
    public String getLabel() {
        return label;
    }

    /** Tab titles cannot show styles; the plain string is used. */
    public void setStyledText(StyledString text) {
        setText(text.getString());
    }

    public void setStyledToolTip(StyledString text) {
        setToolTipText(text.getString());
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        setText(label);
    }

    public void clearModified() {
        setModified(false);
    }

    public boolean isModified() {
        return modified;
    }

    /** While loading the tab shows an hourglass instead of its own image. */
    public void setLoading(boolean loading) {
        if (loading == this.loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            imageBeforeLoading = getImage();
            setImage(IconRegistry.getIcon(IconKey.BackgroundHourglass));
        } else {
            setImage(imageBeforeLoading);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /** Selects this tab in its folder. */
    public void setSelected(boolean selected) {
        if (selected && !isDisposed()) {
            getParent().setSelection(this);
        }
    }

    // ---------------------------------------------------------------- colour and key

    /** The user's colour for the tab title; null goes back to the folder's colour. */
    public void setTabColor(Color color) {
        tabColor = color;
        setData(WidgetUtils.TAB_COLOR, color);
        setForeground(color);
        setSelectionForeground(color);
    }

    public Color getTabColor() {
        return tabColor;
    }

    /** Identifies what the tab shows (connection, database, collection), to find it again. */
    public void setTabKey(String key) {
        tabKey = key;
    }

    public String getTabKey() {
        return tabKey;
    }

    // ---------------------------------------------------------------- events

    public void addListener(String event, Consumer<AppTabItem> listener) {
        listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    public void fire(String event) {
        for (Consumer<AppTabItem> listener : new ArrayList<>(listeners.getOrDefault(event, List.of()))) {
            listener.accept(this);
        }
    }

    /** Only tabs that react to a rename can be renamed. */
    public boolean isRenamable() {
        return !listeners.getOrDefault(RENAME_EVENT, List.of()).isEmpty();
    }

    /** Called with this tab and its successor when the tab's content moves to another tab. */
    public void addTabReplacedListener(BiConsumer<AppTabItem, AppTabItem> listener) {
        replacedListeners.add(listener);
    }

    /** Tells the listeners that the other tab now holds this tab's content. */
    public void fireReplaced(AppTabItem successor) {
        for (BiConsumer<AppTabItem, AppTabItem> listener : new ArrayList<>(replacedListeners)) {
            listener.accept(this, successor);
        }
    }
}
