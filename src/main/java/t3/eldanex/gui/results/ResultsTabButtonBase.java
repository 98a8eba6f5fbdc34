package t3.eldanex.gui.results;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The button that switches a query editor to one of its result tabs: a click passes the event to
 * the adapter given and then calls onSelect.
 */
public abstract class ResultsTabButtonBase extends Composite {

    protected final ResultsTabKind kind;
    protected final Button button;

    protected ResultsTabButtonBase(Composite parent, int style, SelectionAdapter adapter, ResultsTabKind kind) {
        super(parent, org.eclipse.swt.SWT.NONE);
        this.kind = kind;
        setLayout(new FillLayout());
        button = new Button(this, style);
        button.setText(kind.getTitle());
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (adapter != null) {
                    adapter.widgetSelected(event);
                }
                onSelect();
            }
        });
    }

    public ResultsTabKind getKind() {
        return kind;
    }

    public abstract void onSelect();
}
