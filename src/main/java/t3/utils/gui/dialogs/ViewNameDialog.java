package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Lets the user pick collections (and views) of a database, for example the one a new view is
 * created on. A filter field narrows the list; OK needs a selection, and a double click picks the
 * entry at once.
 */
public class ViewNameDialog extends BaseDialog {

    private final Connection2 connection;
    private final String databaseName;
    private final String message;
    private final boolean multiSelect;
    private final List<String> results = new ArrayList<>();
    private List<String> names = List.of();
    private org.eclipse.swt.widgets.List list;

    public ViewNameDialog(Shell parent, Connection2 connection, String databaseName, String title, String message,
            boolean multiSelect) {
        super(parent, true);
        this.connection = connection;
        this.databaseName = databaseName;
        this.message = message;
        this.multiSelect = multiSelect;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setMargins(10, 10).build());
        Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Text filter = new Text(area, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        filter.setMessage("Filter");
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.V_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = WidgetUtils.scaleWidth(320);
        data.heightHint = WidgetUtils.scaleHeight(260);
        list.setLayoutData(data);
        try {
            names = connection.getCollectionNames(databaseName, true);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not list the collections of " + databaseName);
            MessageDialogs.showError(getParentShell(), "Collections", "Could not list the collections.", e);
        }
        fill("");
        filter.addModifyListener(e -> fill(filter.getText()));
        list.addListener(SWT.Selection, e -> updateOk());
        list.addListener(SWT.DefaultSelection, e -> {
            if (list.getSelectionCount() > 0) {
                okPressed();
            }
        });
        return area;
    }

    /** Lists the names containing the text, ignoring case. */
    private void fill(String text) {
        list.removeAll();
        String wanted = text.trim().toLowerCase();
        for (String name : names) {
            if (name.toLowerCase().contains(wanted)) {
                list.add(name);
            }
        }
        updateOk();
    }

    private void updateOk() {
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(list.getSelectionCount() > 0);
        }
    }

    /** OK needs a chosen name. */
    @Override
    protected void validateSelection() {
        updateOk();
    }

    @Override
    protected void okPressed() {
        results.clear();
        results.addAll(List.of(list.getSelection()));
        super.okPressed();
    }

    /** The chosen names, once the dialog was closed with OK. */
    public List<String> getResults() {
        return results;
    }
}
