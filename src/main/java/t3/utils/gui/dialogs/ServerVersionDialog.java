package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.version.ServerVersion;
import t3.utils.swt.LayoutBuilder;

/**
 * Asks which MongoDB version a server runs, for connections whose server does not tell (the user
 * may not run buildInfo). The newest version is preselected.
 */
public class ServerVersionDialog extends BaseDialog {

    /** The major releases the choice offers, oldest first. */
    static final List<ServerVersion> VERSIONS = List.of(
            ServerVersion.of(3, 6), ServerVersion.of(4, 0), ServerVersion.of(4, 2), ServerVersion.of(4, 4),
            ServerVersion.of(5, 0), ServerVersion.of(6, 0), ServerVersion.of(7, 0), ServerVersion.of(8, 0));

    private Combo versions;
    private ServerVersion selected = VERSIONS.get(VERSIONS.size() - 1);

    public ServerVersionDialog(Shell parent, String title) {
        super(parent, false);
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setColumns(2).setMargins(15, 15).build());
        Label info = new Label(area, SWT.WRAP);
        info.setText("The server's version could not be read. Please choose the MongoDB version it runs:");
        info.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        new Label(area, SWT.NONE).setText("Server version:");
        versions = new Combo(area, SWT.READ_ONLY);
        for (ServerVersion version : VERSIONS) {
            versions.add(version.getVersionString());
        }
        versions.select(VERSIONS.indexOf(selected));
        versions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return area;
    }

    @Override
    protected void okPressed() {
        selected = VERSIONS.get(versions.getSelectionIndex());
        super.okPressed();
    }

    /** The chosen version; the newest one until OK was pressed. */
    public ServerVersion getSelectedVersion() {
        return selected;
    }
}
