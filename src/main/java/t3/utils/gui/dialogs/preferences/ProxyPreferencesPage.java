package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.proxy.ProxyProtocol;
import t3.utils.swt.LayoutBuilder;

/**
 * The preference page of the network proxy the program's web requests (licence, updates,
 * sign-in) go through: whether one is used, its protocol, host and port.
 */
public class ProxyPreferencesPage extends PreferencePage {

    private Button enabled;
    private Combo protocol;
    private Text host;
    private Text port;

    public ProxyPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setColumns(2).setMargins(25, 10).setSpacing(10, 10).build());
        enabled = new Button(container, SWT.CHECK);
        enabled.setText("Connect through a proxy server");
        enabled.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        enabled.addListener(SWT.Selection, e -> updateEnablement());
        new Label(container, SWT.NONE).setText("Protocol:");
        protocol = new Combo(container, SWT.READ_ONLY);
        for (ProxyProtocol value : ProxyProtocol.values()) {
            protocol.add(value.name());
        }
        new Label(container, SWT.NONE).setText("Host:");
        host = new Text(container, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(container, SWT.NONE).setText("Port:");
        port = new Text(container, SWT.BORDER);
        port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        loadValues();
    }

    private static t3.utils.ad.settings.ProxySettings settings() {
        return t3.utils.ad.settings.ProxySettings.getInstance();
    }

    @Override
    protected void loadValues() {
        enabled.setSelection(settings().isProxyEnabled());
        ProxyProtocol current = settings().getProxyProtocol();
        protocol.select(current == null ? 0 : current.ordinal());
        host.setText(settings().getProxyHost() == null ? "" : settings().getProxyHost());
        port.setText(String.valueOf(settings().getProxyPort()));
        updateEnablement();
    }

    private void updateEnablement() {
        boolean on = enabled.getSelection();
        protocol.setEnabled(on);
        host.setEnabled(on);
        port.setEnabled(on);
    }

    @Override
    public void refresh() {
        loadValues();
    }

    /** With the proxy on, the host must be given and the port be a number from 1 to 65535. */
    @Override
    public ValidationError validate() {
        if (!enabled.getSelection()) {
            return null;
        }
        if (host.getText().isBlank()) {
            return new ValidationError("Proxy", "Please enter the proxy server's host.", host::setFocus);
        }
        if (parsePort(port.getText()) < 0) {
            return new ValidationError("Proxy", "The port must be a number from 1 to 65535.", port::setFocus);
        }
        return null;
    }

    static int parsePort(String text) {
        try {
            int value = Integer.parseInt(text.trim());
            return value >= 1 && value <= 65535 ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void performOk() {
        settings().setProxyEnabled(enabled.getSelection());
        if (enabled.getSelection()) {
            settings().setProxyProtocol(ProxyProtocol.values()[protocol.getSelectionIndex()]);
            settings().setProxyHost(host.getText().trim());
            settings().setProxyPort(parsePort(port.getText()));
        }
    }
}
