/*
 * Asks how the credentials of connections being shared should be copied, and applies the answer to
 * every connection through ResourceChangeFunction. Only connections passing isCopyable count as
 * shareable. With none, the dialog is never shown. With exactly one, a smaller dialog offers the
 * global choices, and with several, an extra option enables a per-connection panel. open applies
 * DO_NOT_COPY to all connections before showing, and okPressed applies the selected function.
 */
package app.sharing;

import com.google.common.base.Predicates;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.sharing.providers.credentials.ConnectionCredentialsPanel;
import t3.sharing.providers.credentials.ResourceChangeFunction;
import app.utils.connman.ClientSettings;
import t3.utils.FeatureFlags;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.dialogs.CustomDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class ShareConnectionDialog extends CustomDialog {

    final List<ClientSettings> connections;
    /**
     * Subset passing isCopyable; it decides the layout and the options offered, while the chosen
     * function is applied to all connections.
     */
    final List<ClientSettings> shareableConnections;
    final boolean singleConnection;

    Button doNotCopyButton;
    Button copyUsernameButton;
    Button copyUsernameAndPasswordButton;
    Button chooseEachButton;

    ConnectionCredentialsPanel perConnectionPanel;

    public ShareConnectionDialog(Shell parentShell, Collection<ClientSettings> connections) {
        super(parentShell);
        this.connections = connections.stream().toList();
        this.shareableConnections = connections.stream().filter(this::isCopyable).toList();
        // Exactly one shareable connection selects the compact layout, even when more connections
        // were passed in.
        this.singleConnection = shareableConnections.size() == 1;

        setDialogSize(singleConnection ? 420 : 450,
                singleConnection ? 250 : 400);
        if (singleConnection) {
            setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
        }
        setDialogTitle("Share connection details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var composite = (Composite) super.createDialogArea(parent);

        var infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        infoLabel.setFont(FontCache.getFont(FontKey.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));

        var group = new Composite(composite, SWT.NONE);
        group.setLayout(LayoutBuilder.create().margins(0, 0, 10, 0).build());
        // The group grabs vertical space only with several connections, where it also holds the
        // per-connection panel.
        group.setLayoutData(GridDataBuilder.create().grab(true, !singleConnection).build());

        doNotCopyButton = new Button(group, SWT.RADIO);
        doNotCopyButton.setText(ResourceChangeFunction.DO_NOT_COPY.getConnectionDisplayString());
        // Do not copy is preselected, matching what open has already applied.
        doNotCopyButton.setSelection(true);

        copyUsernameButton = new Button(group, SWT.RADIO);
        copyUsernameButton.setText(ResourceChangeFunction.COPY_USERNAME.getConnectionDisplayString());
        // Enabled only if every shareable connection has a username or supports username copy.
        copyUsernameButton.setEnabled(shareableConnections.stream().allMatch(Predicates.or(
            ClientSettings::hasUsername,
            ClientSettings::supportsUsernameCopy
        )));

        // The password option and the wording below depend on the same feature flag; when it is
        // off the field stays null, which okPressed checks.
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            copyUsernameAndPasswordButton = new Button(group, SWT.RADIO);
            copyUsernameAndPasswordButton.setText(
                ResourceChangeFunction.COPY_USERNAME_AND_PASSWORD.getConnectionDisplayString()
            );
        }

        String description;
        if (singleConnection) {
            ClientSettings r = shareableConnections.get(0);
            description = String.format(
                FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ?
                    "The connection %s has saved username and password. " +
                        "Would you like to copy them to the new resource?" :
                    "When you share a connection, passwords are not copied to the server, but will still be available on this computer if you have stored them locally. You can choose to copy user names.",
                r.getName()
            );
        } else {
            description = FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ?
                "The connections you are pasting have saved username and password. " +
                    "Would you like to copy the connection credentials?" :
                "When you share a connection, passwords are not copied to the server, but will still be available on this computer if you have stored them locally. You can choose to copy user names.";

            chooseEachButton = new Button(group, SWT.RADIO);
            chooseEachButton.setText("Let me choose for each connection");

            var perConnectionGroup = createPerConnectionArea(group);
            perConnectionPanel = new ConnectionCredentialsPanel(perConnectionGroup, shareableConnections);
            // The panel starts disabled because its radio is not selected. SWT sends Selection to
            // a radio button both when it is selected and when it is deselected, so the listener
            // also disables the panel when another option is picked.
            perConnectionPanel.setEnabled(chooseEachButton.getSelection());

            chooseEachButton.addListener(
                SWT.Selection,
                event -> perConnectionPanel.setEnabled(chooseEachButton.getSelection())
            );
        }

        infoLabel.setText(description);

        return composite;
    }

    @Override
    public int open() {
        // Nothing to ask: report OK without showing the dialog or changing any connection.
        if (shareableConnections.isEmpty()) {
            return OK;
        }

        // apply DO_NOT_COPY to all connections up front, so closing the
        // dialog without pressing OK leaves them without copied credentials
        connections.forEach(ResourceChangeFunction.DO_NOT_COPY::apply);

        return super.open();
    }

    private boolean isCopyable(ClientSettings t) {
        // A connection counts as shareable only with team sharing on and either a username or,
        // when password copying is enabled, a password.
        return FeatureFlags.TEAM_SHARING.isEnabled() &&
            (t.hasUsername() || (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                && t.hasPassword()));
    }

    @Override
    protected void okPressed() {
        // already triggered the callbacks in open()
        if (doNotCopyButton.getSelection()) {
            connections.forEach(ResourceChangeFunction.DO_NOT_COPY::apply);
        } else if (copyUsernameButton.getSelection()) {
            connections.forEach(ResourceChangeFunction.COPY_USERNAME::apply);
        } else if (copyUsernameAndPasswordButton != null && copyUsernameAndPasswordButton.getSelection()) {
            connections.forEach(ResourceChangeFunction.COPY_USERNAME_AND_PASSWORD::apply);
        } else if (chooseEachButton != null && chooseEachButton.getSelection()) {
            connections.forEach(
                c -> perConnectionPanel.getCopyMode(c).apply(c)
            );
        }

        super.okPressed();
    }

    private Composite createPerConnectionArea(Composite parent) {
        // Sits inside the radio group, indented by the layout margins, and fills the remaining
        // space in both directions.
        var group = new Composite(parent, SWT.NONE);
        group.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        group.setLayout(LayoutBuilder.create().margins(22, 0, 0, 0).build());

        return group;
    }
}
