package app.sharing.explorer.access;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.sharing.ShareRecipient;
import app.sharing.ShareRole;
import app.sharing.SharedFolder;
import t3.common.rest.RestResponse;
import t3.k.sharing.TeamSharingApi;
import t3.k.sharing.TeamSharingException;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Who a shared folder is shared with, and with which rights. Administrators of the folder can
 * invite members and change or remove their rights; everybody else only sees the list. Saving
 * sends the whole list to the team-sharing service, which invites the new members.
 */
public class FolderAccessDialog extends Dialog {

    private final SharedFolder folder;
    private final boolean editable;
    private final List<ShareRecipient> shares = new ArrayList<>();
    private Table table;
    private Text emailText;
    private Combo roleCombo;

    public FolderAccessDialog(SharedFolder folder) {
        super(AppWindow.getShell());
        this.folder = folder;
        this.editable = folder.getPermission() == ShareRole.ADMIN;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Access to \"" + folder.getName() + "\"");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));

        table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        tableData.heightHint = 200;
        tableData.widthHint = 420;
        table.setLayoutData(tableData);
        for (String title : new String[] { "Member", "Rights", "Status" }) {
            TableColumn c = new TableColumn(table, SWT.LEFT);
            c.setText(title);
            c.setWidth(title.equals("Member") ? 220 : 90);
        }
        shares.addAll((List<ShareRecipient>) TeamSharingApi.getFolderShares(folder.getId().toHexString()));
        refreshTable();

        if (editable) {
            new Label(area, SWT.NONE).setText("Invite:");
            emailText = new Text(area, SWT.BORDER);
            emailText.setMessage("e-mail address");
            emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            roleCombo = new Combo(area, SWT.READ_ONLY);
            for (ShareRole role : ShareRole.values()) {
                roleCombo.add(role.getDisplayName());
            }
            roleCombo.select(ShareRole.READWRITE.ordinal());

            Button add = new Button(area, SWT.PUSH);
            add.setText("&Add");
            add.addListener(SWT.Selection, e -> addMember());
            Button remove = new Button(area, SWT.PUSH);
            remove.setText("&Remove");
            remove.addListener(SWT.Selection, e -> removeSelected());
        }
        return area;
    }

    private void addMember() {
        String email = emailText.getText().trim();
        if (email.isEmpty() || !email.contains("@")) {
            MessageDialogs.showError(getShell(), "Invite member", "Please enter the e-mail address of the member to invite.");
            return;
        }
        ShareRole role = ShareRole.values()[roleCombo.getSelectionIndex()];
        ShareRecipient existing = shares.stream().filter(s -> email.equalsIgnoreCase(s.getEmail())).findFirst().orElse(null);
        if (existing != null) {
            existing.setRight(role);
        } else {
            shares.add(new ShareRecipient(email, role));
        }
        emailText.setText("");
        refreshTable();
    }

    private void removeSelected() {
        for (int i : table.getSelectionIndices()) {
            shares.remove((ShareRecipient) table.getItem(i).getData());
        }
        refreshTable();
    }

    private void refreshTable() {
        table.removeAll();
        for (ShareRecipient s : shares) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(s);
            item.setText(new String[] {
                    s.getEmail(),
                    s.getRight() == null ? "" : s.getRight().getDisplayName(),
                    s.isAccepted() ? "Member" : "Invited" });
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (editable) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        } else {
            createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** The dialog stays open when the service refuses the list, so nothing typed is lost. */
    @Override
    protected void okPressed() {
        RestResponse response = TeamSharingApi.updateFolderShares(folder.getId().toHexString(), shares,
                e -> MessageDialogs.showError(getShell(), "Saving access failed", String.valueOf(((Exception) e).getMessage())));
        if (response == null) {
            return;
        }
        if (response.getStatusCode() >= 300) {
            MessageDialogs.showError(getShell(), "Saving access failed",
                    TeamSharingException.fromResponseBody(response.getBody()).getMessage());
            return;
        }
        super.okPressed();
    }
}
