package app.sharing.explorer.quickshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.sharing.ConflictResolution;
import app.sharing.Contact;
import app.sharing.Message;
import app.sharing.ShareConnectionDialog;
import app.sharing.UserRef;
import app.utils.connman.ClientSettings;
import t3.k.sharing.TeamSharingApi;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Sends a copy of one resource (a connection or a query) to other users as a Quick Share request;
 * each of them can accept it into their own resources or decline it. Addresses are typed,
 * separated by commas, or picked from the contact list.
 */
public class QuickShareDialog extends Dialog {

    private final ConflictResolution resource;
    private Text recipients;

    public QuickShareDialog(Shell shell, ConflictResolution resource) {
        super(shell);
        this.resource = resource;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Quick Share");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Label info = new Label(area, SWT.WRAP);
        info.setText("Send a copy of \"" + resource.getName() + "\" to:");
        info.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        recipients = new Text(area, SWT.BORDER);
        recipients.setMessage("e-mail addresses, separated by commas");
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        data.widthHint = 380;
        recipients.setLayoutData(data);

        List<Contact> contacts = (List<Contact>) TeamSharingApi.getContacts();
        if (!contacts.isEmpty()) {
            new Label(area, SWT.NONE).setText("Contacts:");
            Combo combo = new Combo(area, SWT.READ_ONLY);
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            contacts.forEach(c -> combo.add(c.toString()));
            combo.addListener(SWT.Selection, e -> addRecipient(contacts.get(combo.getSelectionIndex()).getUser().getEmail()));
        }
        return area;
    }

    private void addRecipient(String email) {
        String current = recipients.getText().trim();
        recipients.setText(current.isEmpty() ? email : current + ", " + email);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "&Send", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        List<UserRef> addressees = new ArrayList<>();
        Arrays.stream(recipients.getText().split("[,;\\s]+"))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .distinct()
                .forEach(s -> addressees.add(new UserRef(s)));
        if (addressees.isEmpty() || addressees.stream().anyMatch(a -> !a.getEmail().contains("@"))) {
            MessageDialogs.showError(getShell(), "Quick Share", "Please enter the e-mail addresses to send the resource to.");
            return;
        }
        ConflictResolution sent = resource;
        if (resource instanceof ClientSettings) {
            // A connection goes as a copy with only the credentials the user chooses to send.
            sent = resource.copy();
            if (new ShareConnectionDialog(getShell(), List.of((ClientSettings) sent)).open() != OK) {
                return;
            }
        }
        Message quickShare = new Message();
        quickShare.setMetadata(resource.getContainer().getMetadata());
        quickShare.setContent(sent);
        quickShare.setAddressees(addressees);
        if (!TeamSharingApi.createQuickShare(quickShare)) {
            MessageDialogs.showError(getShell(), "Quick Share failed",
                    "The resource could not be shared. Please check your internet connection and try again.");
            return;
        }
        super.okPressed();
    }
}
