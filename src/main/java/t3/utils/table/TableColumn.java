package t3.utils.table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.eclipse.jface.action.IAction;

/**
 * A column model that tells its owner about changes made in the table: width changes (by the user
 * or by packing), and requests from the header menu to collapse or expand the column. The header
 * menu also offers the column's own actions.
 */
public abstract class TableColumn extends TableColumnImpl {

    private final List<IntConsumer> widthListeners = new ArrayList<>();
    private final List<Consumer<TableColumn>> toggleListeners = new ArrayList<>();
    private final List<IAction> menuActions = new ArrayList<>();

    protected TableColumn(String name) {
        super(name);
    }

    /** Listeners hear every new width, but not a width set to the value the column already has. */
    @Override
    public void setWidth(int width) {
        boolean changed = width != getWidth();
        super.setWidth(width);
        if (changed) {
            new ArrayList<>(widthListeners).forEach(listener -> listener.accept(width));
        }
    }

    public void addWidthListener(IntConsumer listener) {
        widthListeners.add(listener);
    }

    public void addToggleListener(Consumer<TableColumn> listener) {
        toggleListeners.add(listener);
    }

    /** Asks the owner to collapse the column, or to expand it again. */
    public void toggle() {
        new ArrayList<>(toggleListeners).forEach(listener -> listener.accept(this));
    }

    public boolean canToggle() {
        return !toggleListeners.isEmpty();
    }

    public void addMenuAction(IAction action) {
        menuActions.add(action);
    }

    public List<IAction> getMenuActions() {
        return new ArrayList<>(menuActions);
    }
}
