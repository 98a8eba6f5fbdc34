/*
 * Describes one column shown by a TableApi: header text, image, width, alignment and style, the
 * label provider and editor supplier used for its cells, attached data, and a list of click
 * handlers.
 */
package t3.utils.table;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * A column model item, suitable for display in a TableApi.
 */
public interface TableColumn2 {

    String getName();

    int getWidth();

    void setWidth(final int width);

    int getAlignment();

    void setAlignment(final int alignment);

    String getText();

    void addClickHandler(final ClickHandler handler);

    /**
     * Handlers are visited through a consumer rather than returned as a collection, so callers
     * cannot modify the list.
     */
    void forEachClickHandler(final Consumer<ClickHandler> consumer);

    void setText(final String text);

    void setLabelProvider(final LabelProvider2 provider);

    void setStyle(final int style);

    void setEditorSupplier(final EditorSupplier supplier);

    LabelProvider2 getLabelProvider();

    int getColumnIndex();

    EditorSupplier getEditorSupplier();

    Object getData();

    Object getAdapter(final Class adapter);

    void setData(final Object data);

    Image getImage();

    void setImage(final Image image);

    /**
     * Links the column back to the table that displays it.
     */
    void setTable(TableApi container);

}
