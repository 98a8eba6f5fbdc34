package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of objects of any kind (authentication modes, table type filters, resume points)
 * that also tells which value was selected before the user's last choice.
 */
public class AuthModeCombo extends EnumComboBox<Object> {

    /** An empty drop-down, filled later with setInput. */
    @SuppressWarnings("unchecked")
    public <T> AuthModeCombo(Composite parent, Function<T, String> labeler) {
        super(parent, new ArrayList<>(), null, value -> labeler.apply((T) value));
    }

    @SuppressWarnings("unchecked")
    public <T> AuthModeCombo(Composite parent, List<T> values, T selected, Function<T, String> labeler) {
        super(parent, (List<Object>) values, selected, value -> labeler.apply((T) value));
    }

    @SuppressWarnings("unchecked")
    public <T> void addSelectionListener(Consumer<T> listener) {
        addSelectionHandler(value -> listener.accept((T) value));
    }

    public <T> void onSelectionChanged(Consumer<T> listener) {
        addSelectionListener(listener);
    }

    /** The selected value, as the type the caller expects, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getSelected() {
        return (T) selection();
    }

    public <T> T getSelectedItem() {
        return getSelected();
    }

    public <T> T getSelectedValue() {
        return getSelected();
    }

    /** The value that was selected before the user's last choice. */
    @SuppressWarnings("unchecked")
    public <T> T getPreviousSelection() {
        return (T) previousSelection();
    }

    public void setSelectedValue(Object value) {
        setSelected(value);
    }
}
