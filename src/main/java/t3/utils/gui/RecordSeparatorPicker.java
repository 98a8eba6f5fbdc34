package t3.utils.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of the record separators (line endings) an export can write.
 */
public class RecordSeparatorPicker extends EnumComboBox<Object> {

    @SuppressWarnings("unchecked")
    public <T> RecordSeparatorPicker(Composite parent, List<T> separators, T selected, Function<T, String> labeler) {
        super(parent, (List<Object>) separators, selected, value -> labeler.apply((T) value));
    }

    @SuppressWarnings("unchecked")
    public <T> void onSelection(Consumer<T> listener) {
        addSelectionHandler(value -> listener.accept((T) value));
    }

    public void setSelection(Object separator) {
        setSelected(separator);
    }
}
