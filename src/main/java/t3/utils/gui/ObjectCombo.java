package t3.utils.gui;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of a list of objects of any kind, each shown by its label.
 */
public class ObjectCombo extends EnumComboBox<Object> {

    @SuppressWarnings("unchecked")
    public <T> ObjectCombo(Composite parent, List<T> items, T selected, Function<T, String> labeler) {
        super(parent, (List<Object>) items, selected, item -> labeler.apply((T) item));
    }

    public Object getSelectedItem() {
        return selection();
    }

    public void selectItem(Object item) {
        setSelected(item);
    }
}
