package t3.utils.table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * The plain column model: header text and image, width, alignment, how cells are labelled and
 * edited (not editable unless an editor supplier is set), and the handlers of header clicks.
 */
public class TableColumnImpl implements TableColumn2 {

    private final String name;
    private String text = "";
    private int width = 100;
    private int alignment = SWT.LEFT;
    private int style = SWT.NONE;
    private LabelProvider2 labelProvider = element -> element == null ? "" : element.toString();
    private EditorSupplier editorSupplier = new NoCellEditor(this);
    private final List<ClickHandler> clickHandlers = new ArrayList<>();
    private Object data;
    private Image image;
    private TableApi table;

    public TableColumnImpl() {
        this("");
    }

    public TableColumnImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void addClickHandler(ClickHandler handler) {
        clickHandlers.add(handler);
    }

    @Override
    public void forEachClickHandler(Consumer<ClickHandler> consumer) {
        new ArrayList<>(clickHandlers).forEach(consumer);
    }

    @Override
    public void setLabelProvider(LabelProvider2 provider) {
        this.labelProvider = provider;
    }

    @Override
    public LabelProvider2 getLabelProvider() {
        return labelProvider;
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void setEditorSupplier(EditorSupplier supplier) {
        this.editorSupplier = supplier == null ? new NoCellEditor(this) : supplier;
    }

    @Override
    public EditorSupplier getEditorSupplier() {
        return editorSupplier;
    }

    /** The position among the columns of the table showing it, or -1 when none does. */
    @Override
    public int getColumnIndex() {
        return table == null ? -1 : table.indexOf(this);
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    /** The column's data when it is of the class asked for. */
    @Override
    public Object getAdapter(Class adapter) {
        return adapter != null && adapter.isInstance(data) ? data : null;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public void setTable(TableApi container) {
        this.table = container;
    }
}
