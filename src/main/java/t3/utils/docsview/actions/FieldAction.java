package t3.utils.docsview.actions;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

import app.utils.docsview.tableview.DocField;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.TableRow;
import app.utils.document.DocumentField2;
import t3.utils.EvaluationContext;

/**
 * "Column Details" in a column's header menu: the column's path and, over the rows shown, how
 * many have a value there, of which types, with the first value as an example.
 */
public final class FieldAction extends Action {

    private final DocsTableView view;
    private final EvaluationContext formatter;
    private final DocField column;

    public FieldAction(DocsTableView view, EvaluationContext formatter, DocField column) {
        super("Column Details...");
        this.view = view;
        this.formatter = formatter;
        this.column = column;
    }

    @Override
    public void run() {
        Map<String, Integer> types = new TreeMap<>();
        int rows = 0;
        DocumentField2 example = null;
        for (Object node : column.getDataSource().getNodes()) {
            rows++;
            DocumentField2 value = column.getField((TableRow) node).orElse(null);
            if (value != null) {
                types.merge(value.getType().getDescription(), 1, Integer::sum);
                if (example == null) {
                    example = value;
                }
            }
        }
        StringBuilder text = new StringBuilder();
        text.append("Path: ").append(column.getPath().getPathString(null)).append('\n');
        int present = types.values().stream().mapToInt(Integer::intValue).sum();
        text.append("Rows with a value: ").append(present).append(" of ").append(rows).append('\n');
        types.forEach((type, count) -> text.append("  ").append(type).append(": ").append(count).append('\n'));
        if (example != null) {
            text.append("Example: ").append(formatter.getDisplayValue(example));
        }
        MessageDialog.openInformation(view.getShell(), "Column '" + column.getName() + "'", text.toString());
    }
}
