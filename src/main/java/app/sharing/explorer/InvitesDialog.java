package app.sharing.explorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.sharing.FolderInvitation;
import app.ui.providers.SharingManager;

/**
 * The pending invitations to shared folders, to accept or decline the selected ones.
 */
public class InvitesDialog extends Dialog {

    private static final int ACCEPT_ID = IDialogConstants.CLIENT_ID;
    private static final int DECLINE_ID = IDialogConstants.CLIENT_ID + 1;

    private Table table;

    public InvitesDialog(Shell shell) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Shared folder invites");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK);
        table.setHeaderVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 220;
        data.widthHint = 460;
        table.setLayoutData(data);
        for (String title : new String[] { "Folder", "Invited by", "Rights" }) {
            TableColumn c = new TableColumn(table, SWT.LEFT);
            c.setText(title);
            c.setWidth(title.equals("Folder") ? 180 : 140);
        }
        for (FolderInvitation invitation : (Iterable<FolderInvitation>) SharingManager.INSTANCE.getTeamSharingFolderInvitations()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(invitation);
            item.setText(new String[] {
                    invitation.getFolderName(),
                    invitation.getCreator() == null ? "" : invitation.getCreator().getDisplayName(),
                    invitation.getRight() == null ? "" : invitation.getRight().getDisplayName() });
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, ACCEPT_ID, "&Accept checked", true);
        createButton(parent, DECLINE_ID, "&Decline checked", false);
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    /** Each checked invitation is accepted or declined on its own; the manager reports the outcome. */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == ACCEPT_ID || buttonId == DECLINE_ID) {
            for (FolderInvitation invitation : checked()) {
                if (buttonId == ACCEPT_ID) {
                    SharingManager.INSTANCE.acceptSharedFolderInvitation(invitation);
                } else {
                    SharingManager.INSTANCE.declineSharedFolderInvitation(invitation);
                }
            }
        }
        close();
    }

    private List<FolderInvitation> checked() {
        List<FolderInvitation> result = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                result.add((FolderInvitation) item.getData());
            }
        }
        return result;
    }
}
