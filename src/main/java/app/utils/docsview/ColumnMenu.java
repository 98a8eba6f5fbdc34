package app.utils.docsview;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import dbtool.utils.export.ExportScope;
import t3.utils.EvaluationContext;
import t3.utils.ad.enums.ViewType;
import t3.utils.settings.ViewSettings;

/**
 * A read-only documents view of a fixed result (such as a shell's output) that a subclass frames:
 * the subclass builds the area below the views and says what an export does. The documents are
 * shown a page at a time, the page size and first view taken from the settings; the views'
 * context menu copies the selected value.
 */
public abstract class ColumnMenu extends DialogPanel {

    protected final DocsViewModel model;

    protected ColumnMenu(Composite parent, DocsViewModel model, ViewSettings settings, ViewType viewType,
            EvaluationContext formatter) {
        super(parent, null, null, formatter, settings.getPageSize());
        this.model = model;
        setEditable(false);
        showAs(viewType);
        Menu menu = new Menu(getTreeView().getControl());
        MenuItem copyValue = new MenuItem(menu, SWT.PUSH);
        copyValue.setText("Copy Value");
        copyValue.addSelectionListener(new ValueMenuListener(this));
        MenuItem reload = new MenuItem(menu, SWT.PUSH);
        reload.setText("Reload Page");
        reload.addSelectionListener(new NextPageSelectionListener(this));
        getTreeView().getControl().setMenu(menu);
        // Subclass fields are not set while this constructor runs, so the subclass's area is
        // built once construction is over.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                buildContent(this);
                layout(true, true);
            }
        });
    }

    /** Builds the subclass's area below the views. */
    protected abstract void buildContent(Composite composite);

    /** Exports the documents the scope names. */
    public abstract void onExport(ExportScope scope);

    /** Copies the selected value in the form asked for. */
    public void copy(ValueKind kind) {
        if (kind == ValueKind.VALUE) {
            copy(DocsCopyTarget.VALUE);
        }
    }

    /** The documents of every page. */
    @Override
    public List getResults() {
        return getAllDocuments().isEmpty() ? null : getAllDocuments();
    }
}
