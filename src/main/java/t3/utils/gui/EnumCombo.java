package t3.utils.gui;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of all constants of an enum, each shown by its label.
 */
public class EnumCombo<E extends Enum<E>> extends EnumComboBox<E> {

    protected EnumCombo(Composite parent, Class<E> type, E initial, Function<E, String> labeler) {
        super(parent, Arrays.asList(type.getEnumConstants()), initial, labeler);
    }

    public static <E extends Enum<E>> EnumCombo<E> create(Composite parent, Class<E> type, E initial,
            Function<E, String> labeler) {
        return new EnumCombo<>(parent, type, initial, labeler);
    }

    public void setSelection(E value) {
        setSelected(value);
    }

    public E getSelection() {
        return selection();
    }

    public void addValueListener(Consumer<E> listener) {
        addSelectionHandler(listener);
    }

    public void addChangeListener(Consumer<E> listener) {
        addSelectionHandler(listener);
    }
}
