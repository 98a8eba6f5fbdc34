package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down of a fixed list of values, each shown by its label; it hands out the
 * values themselves rather than indexes or strings.
 */
public class EnumComboBox<E> extends Composite {

    private final Combo combo;
    private final List<E> values;
    private final java.util.function.Function<E, String> labeler;
    private E previous;
    private final List<Consumer<E>> handlers = new ArrayList<>();

    public EnumComboBox(Composite parent, List<E> values, E initial, Function<E, String> labeler) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.values = new ArrayList<>(values);
        this.labeler = labeler;
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        for (E value : values) {
            combo.add(labeler.apply(value));
        }
        setSelected(initial);
        previous = selection();
        combo.addListener(SWT.Selection, e -> {
            E selected = selection();
            if (selected == previous) {
                return;
            }
            previousSelection = previous;
            previous = selected;
            for (Consumer<E> handler : new ArrayList<>(handlers)) {
                handler.accept(selected);
            }
        });
    }

    /**
     * Selects the value; a value not in the list clears the selection. The value shown until now
     * becomes the previous selection.
     */
    public void setSelected(E value) {
        previousSelection = previous;
        int index = values.indexOf(value);
        if (index < 0) {
            combo.deselectAll();
        } else {
            combo.select(index);
        }
        previous = selection();
    }

    protected Combo getCombo() {
        return combo;
    }

    /** The selected value, or null. */
    protected E selection() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : values.get(index);
    }

    private E previousSelection;

    /** The value that was selected before the last choice (the user's or setSelected's). */
    protected E previousSelection() {
        return previousSelection;
    }

    /** Replaces the values offered and selects one of them. */
    public void setInput(List<? extends E> newValues, E selected) {
        values.clear();
        values.addAll(newValues);
        refreshItems();
        setSelected(selected);
        previous = selection();
    }

    /** Labels the values again, for labels that depend on state that changed. */
    public void refreshItems() {
        int index = combo.getSelectionIndex();
        combo.removeAll();
        for (E value : values) {
            combo.add(labeler.apply(value));
        }
        if (index >= 0 && index < values.size()) {
            combo.select(index);
        }
    }

    /** Called with the value the user picks. */
    public void addSelectionHandler(Consumer<E> handler) {
        handlers.add(handler);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
