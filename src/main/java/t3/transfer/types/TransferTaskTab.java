package t3.transfer.types;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The transfer tasks the program can start: every import, export and migration kind with its
 * description. Double-clicking a kind, or selecting it and pressing Start, starts it the way the
 * toolbar does, from the active tab or the tree selection.
 */
public final class TransferTaskTab extends TabContentComposite {

    private final Table table;
    private final Button startButton;
    private final Predicate<TransferType> starter;

    /**
     * @param starter starts the given kind; answers whether a task was opened
     */
    public static TransferTaskTab create(Composite parent, Predicate<TransferType> starter) {
        return new TransferTaskTab(parent, starter);
    }

    private TransferTaskTab(Composite parent, Predicate<TransferType> starter) {
        super(parent, SWT.NONE);
        this.starter = starter;
        setTitle("Transfer Tasks");
        setLayout(LayoutBuilder.create().build());

        Label info = new Label(this, SWT.WRAP);
        info.setText("Choose the kind of task to start:");

        table = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(GridDataBuilder.createFilled().grab(true, true).toGridData());
        TableColumn kind = new TableColumn(table, SWT.LEFT);
        kind.setText("Task");
        for (TransferType type : TransferType.values()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(0, type.getDescription());
            item.setData(type);
        }
        kind.pack();

        startButton = new Button(this, SWT.PUSH);
        startButton.setText("Start");
        startButton.setEnabled(false);

        table.addListener(SWT.Selection, e -> startButton.setEnabled(getSelectedType() != null));
        table.addListener(SWT.DefaultSelection, e -> startSelected());
        startButton.addListener(SWT.Selection, e -> startSelected());
    }

    /** The kind selected in the list, or null. */
    public TransferType getSelectedType() {
        TableItem[] selection = table.getSelection();
        return selection.length == 0 ? null : (TransferType) selection[0].getData();
    }

    /** Selects the given kind in the list. */
    public void select(TransferType type) {
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getData() == type) {
                table.setSelection(i);
                startButton.setEnabled(true);
                return;
            }
        }
    }

    /**
     * Starts the selected kind; nothing happens without a selection.
     *
     * @return whether a task was opened
     */
    public boolean startSelected() {
        TransferType type = getSelectedType();
        return type != null && starter.test(type);
    }
}
