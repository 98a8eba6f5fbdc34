package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import app.utils.uuid.DocumentSerializer;
import t3.utils.settings.ViewSettings;

/**
 * The read-only documents view of a statistics tab: the reply of a server command, opened in the
 * view the settings name, with the table columns as the tab last left them.
 */
public class StringStorage extends DocsView {

    protected final DocsViewModel model;
    protected final Composite owner;

    public StringStorage(Composite parent, DocsViewModel model, Composite owner, ViewSettings viewOptions) {
        super(parent, null, null, new DocumentSerializer());
        this.model = model;
        this.owner = owner;
        setEditable(false);
        if (viewOptions != null) {
            showAs(viewOptions.getResultsViewMode());
        }
    }

    /** The column widths, hidden columns and key order of the table view. */
    public void setViewState(DocsTableViewState state) {
        getTableView().setViewState(state);
    }
}
