package t3.sharing.providers.credentials;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.ClientSettings;
import t3.utils.FeatureFlags;

/**
 * One row per shared connection, each with its own choice of what credentials to copy; a
 * connection that has no user name cannot be offered the user-name choices.
 */
public class ConnectionCredentialsPanel extends Composite {

    private final Map<ClientSettings, Combo> choices = new LinkedHashMap<>();

    public ConnectionCredentialsPanel(Composite parent, List<ClientSettings> connections) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (ClientSettings connection : connections) {
            Label name = new Label(this, SWT.NONE);
            name.setText(connection.getName());
            name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Combo combo = new Combo(this, SWT.READ_ONLY);
            for (ResourceChangeFunction f : ResourceChangeFunction.values()) {
                if (f == ResourceChangeFunction.COPY_USERNAME_AND_PASSWORD
                        && !FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
                    continue;
                }
                if (f == ResourceChangeFunction.DO_NOT_COPY || connection.hasUsername() || connection.supportsUsernameCopy()) {
                    combo.add(f.getConnectionDisplayString());
                }
            }
            combo.select(0);
            choices.put(connection, combo);
        }
    }

    /**
     * The choice made for the connection; DO_NOT_COPY for one the panel has no row for.
     */
    public ResourceChangeFunction getCopyMode(ClientSettings connection) {
        Combo combo = choices.get(connection);
        if (combo == null || combo.getSelectionIndex() < 0) {
            return ResourceChangeFunction.DO_NOT_COPY;
        }
        return ResourceChangeFunction.values()[combo.getSelectionIndex()];
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        choices.values().forEach(c -> c.setEnabled(enabled));
    }
}
