package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The OpenID Connect options of the authentication panel: which tokens the sign-in may use and
 * whether they are cached and refreshed.
 */
class OidcPanel {

	private final Composite control;
	private final Button useCache;
	private final Button useRefresh;
	private final Button useIdToken;
	private final Button useAccessToken;
	private final Button useJwt;

	OidcPanel(final Composite parent) {
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		new Label(control, SWT.WRAP).setText("Signs in through your identity provider in the browser.");
		useCache = check("Cache tokens between connections");
		useRefresh = check("Refresh expired tokens without signing in again");
		useIdToken = check("Send the ID token");
		useAccessToken = check("Send the access token");
		useJwt = check("Tokens are JWTs");
	}

	private Button check(final String text) {
		final Button b = new Button(control, SWT.CHECK);
		b.setText(text);
		return b;
	}

	Control getControl() {
		return control;
	}

	boolean isUseCache() {
		return useCache.getSelection();
	}

	void setUseCache(final boolean b) {
		useCache.setSelection(b);
	}

	boolean isUseRefresh() {
		return useRefresh.getSelection();
	}

	void setUseRefresh(final boolean b) {
		useRefresh.setSelection(b);
	}

	boolean isUseIdToken() {
		return useIdToken.getSelection();
	}

	void setUseIdToken(final boolean b) {
		useIdToken.setSelection(b);
	}

	boolean isUseAccessToken() {
		return useAccessToken.getSelection();
	}

	void setUseAccessToken(final boolean b) {
		useAccessToken.setSelection(b);
	}

	boolean isUseJwt() {
		return useJwt.getSelection();
	}

	void setUseJwt(final boolean b) {
		useJwt.setSelection(b);
	}
}
