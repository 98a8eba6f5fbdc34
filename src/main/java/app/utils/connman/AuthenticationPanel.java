/*
 * A connection-settings panel for choosing an authentication mechanism and editing the credentials
 * that go with it. Settings are cached in plain fields: loadSettings fills them, refreshFields
 * pushes them into the widgets, collectFields reads the widgets back, and writeTo copies them onto
 * a Connection3. A StackLayout shows one sub-panel per mechanism, and onAuthModeChanged swaps it
 * and carries the user name and password across from the previous mechanism's fields. The SSL and
 * client-certificate state of the surrounding connection editor is reached through
 * connectionSupplier, which every use checks for null.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import t3.common.license.LicenseManager;
import t3.common.license.account.AccountLicense;
import app.eldanex.gui.AppWindow;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.Resources2;
import t3.utils.gui.AuthModeCombo;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.MessageBanner;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.settings.SecuritySettings;
import t3.utils.swt.AggregationToolBar;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class AuthenticationPanel extends Composite {

	/**
	 * Its selection drives onAuthModeChanged and is the source of authMode in readAuthFields.
	 */
	AuthModeCombo authModeCombo;
	/**
	 * Kept out of the grid (exclude) unless NONE or SHA1 is selected, so it leaves no gap when
	 * hidden.
	 */
	Link mongoWarningLink;
	Composite databaseVisibilityPanel;

	/**
	 * The panels below are all children of stackContainer; only the one set as the StackLayout
	 * topControl is visible.
	 */
	OidcPanel oidcPanel;
	Composite stackContainer;
	Composite emptyPanel;
	ShaPanel shaPanel;
	Composite ldapPanel;
	Composite kerberosPanel;
	Composite x509Panel;
	Composite awsPanel;
	private Text kerberosUserName;
	Text kerberosPassword;
	private Text awsAccessKeyId;
	Text awsSecretKey;
	Button sessionTokenCheck;
	private Label sessionTokenLabel;
	private Text sessionTokenText;
	private Text ldapUserName;
	Text ldapPassword;
	Button overrideDefaultsButton;
	ToolBar serviceNameHelp;
	private Label serviceNameLabel;
	private Label realmLabel;
	private Label kdcLabel;

	private Text serviceNameText;
	private Text realmText;
	private Text kdcText;
	private Button canonicalizeHostnameButton;
	/**
	 * Passed to ShaPanel together with echoChar.
	 */
	private final char nullChar = '\0';
	private Label databasesLabel;

	Button manualDatabasesButton;
	private Text databasesText;
	private Label visibleDatabasesLabel;

	Button showRoleDatabasesButton;
	Button showAuthDatabaseButton;

	/**
	 * Final but assigned in the constructor, before any password field that uses it is built.
	 */
	final char echoChar;
	/**
	 * Read once at construction; when true, every reveal button built here is disabled and its
	 * tooltip says so.
	 */
	private final boolean revealDisabled = SecuritySettings.isPasswordRevealDisabled();
	/**
	 * Cached settings: loadSettings and collectFields write these, refreshFields and writeTo read
	 * them.
	 */
	private AuthMechanism authMode = AuthMechanism.DEFAULT;
	/**
	 * Holds the authentication source, not the login name: it is loaded from getAuthSource, read
	 * from the SHA panel's auth-source field and written with setAuthSource.
	 */
	private String userName;
	/**
	 * The login identity for the active mechanism: SHA user name, Kerberos or LDAP user, AWS
	 * access key ID, or the X.509 client certificate subject.
	 */
	private String principal;
	/**
	 * Starts as an empty array rather than null so refreshFields can pass it to setTextChars
	 * before any settings supply one.
	 */
	private char[] password = new char[0];
	/**
	 * An empty array means no manual list; refreshFields ticks the manual checkbox only when its
	 * length is above zero.
	 */
	private String[] visibleDatabases;
	private String serviceName;
	private String realm;
	private String kdc;
	private boolean canonicalizeHostname;
	private String sessionToken;
	boolean showRoleDatabases;
	boolean showAuthDatabase;

	/**
	 * When get() returns a value, it is cast to ConnectionOwner; the SSL and client-certificate
	 * calls are skipped whenever it returns null.
	 */
	Supplier connectionSupplier;
	AggregationToolBar owner;

	/**
	 * Shown only when the chosen mechanism's display name carries the license restriction text
	 * checked in onAuthModeChanged.
	 */
	private MessageBanner warningPanel;

	/**
	 * OIDC flags are copied from oidcPanel only when OIDC is the selected mode in readAuthFields;
	 * for other modes they keep their loaded values.
	 */
	private boolean oidcUseCache;
	private boolean oidcUseRefresh;
	private boolean oidcUseIdToken;
	private boolean oidcUseAccessToken;
	private boolean oidcUseJwt;


	/**
	 * Builds a four-column grid: the mode row, the stack of mechanism panels, the license banner
	 * and the database visibility panel, in that order.
	 */
	public AuthenticationPanel(Composite parent , AggregationToolBar owner, Supplier connectionSupplier, Supplier settingsSupplier){
		super(parent, SWT.NONE);
		this.connectionSupplier = connectionSupplier;
		this.owner = owner;

		// Settings are loaded before any widget exists because the OIDC flags are applied to
		// oidcPanel right after it is created; the other fields reach the widgets only when
		// refreshFields runs.
		loadSettings((ConnectionAuthSettings) settingsSupplier.get());
			
		LayoutBuilder lb = LayoutBuilder.create().numColumns(4).equalWidth( false )
													.margins( 10, 10 ).spacing( 5, 5 )
													.extendedMargins( 0, 0, 0, 0 );
		this.setLayout(lb.build() );
		
		createAuthModePanel( this );
		
		stackContainer = new Composite(this, SWT.NONE);
		
		// Spans all four columns and grabs spare space in both directions, so the stacked panel
		// takes up the room left over by the other rows.
		stackContainer.setLayoutData(GridDataBuilder.createFilled().setSpan(4, 1).setIndent(0, 5).setGrabExcessSpace(true, true).build());
		stackContainer.setLayout(new StackLayout());

		// The echo character depends on the platform: a round bullet on Mac and Windows, an
		// asterisk elsewhere.
		if ( Platform.isMac() || Platform.isWindows()) {
			echoChar = '●';
		} else {
			echoChar = '*';
		}

		// The OIDC flags loaded from settings are applied here; later changes go through the
		// setOidc* setters.
		oidcPanel = new OidcPanel(stackContainer);
		oidcPanel.setUseCache(oidcUseCache);
		oidcPanel.setUseRefresh(oidcUseRefresh);
		oidcPanel.setUseIdToken(oidcUseIdToken);
		oidcPanel.setUseAccessToken(oidcUseAccessToken);
		oidcPanel.setUseJwt(oidcUseJwt);
		// Shown for NONE and as the initial top control; it has no children, so the stack area
		// stays blank.
		emptyPanel = createEmptyPanel(stackContainer);
		shaPanel = new ShaPanel(stackContainer, nullChar, echoChar,revealDisabled);
		kerberosPanel = createKerberosPanel(stackContainer);
		awsPanel = createAwsPanel(stackContainer);
		ldapPanel = createLdapPanel(stackContainer);
		x509Panel = createX509Panel(stackContainer);

		((StackLayout) stackContainer.getLayout()).topControl = emptyPanel;
		// The banner is created after the stack so that it sits below it in the grid and above the
		// database visibility panel.
		createWarningPanel(this);
		databaseVisibilityPanel = createDatabaseVisibilityPanel(this);

		// Given GridData explicitly because setDatabaseVisibilityShown casts the layout data to
		// GridData to toggle exclude.
		databaseVisibilityPanel.setLayoutData( GridDataBuilder.createFilled().setSpan(4, 1).build());
	}

	/**
	 * The banner starts hidden with empty text; showUltimateUpsell fills in the message and link
	 * handling.
	 */
	private void createWarningPanel(Composite parent) {
		warningPanel = new MessageBanner( parent, "", IconKey.Warning, null, SWT.WRAP );
		warningPanel.setVisible(false);
	}

	/**
	 * Adds the label, combo, security warning link and spacer straight into parent and returns
	 * parent itself, not a new composite.
	 */
	public Composite createAuthModePanel(Composite parent) {
		new Label(parent, SWT.NONE).setText("Authentication Mode:");

		List<AuthMechanism> values = new ArrayList<>();

		// NONE, SHA256, SHA1 and X509 are always offered; the rest depend on feature flags.
		values.add(AuthMechanism.NONE);

		values.add(AuthMechanism.SHA256);
		values.add(AuthMechanism.SHA1);
		values.add(AuthMechanism.X509);
		// With the ROBO flag on, Kerberos, LDAP, AWS and OIDC are left out; OIDC also needs its
		// own flag.
		if (!FeatureFlags.ROBO.isEnabled()) {
			values.add(AuthMechanism.KERBEROS);
			values.add(AuthMechanism.LDAP);
			values.add(AuthMechanism.MONGODB_AWS);
			if (FeatureFlags.MONGODB_OIDC.isEnabled()) {
				values.add(AuthMechanism.OIDC);
			}
		}

		// The combo starts on NONE, and each entry is labelled by
		// getDisplayNameWithLicenseRestriction, the same text onAuthModeChanged checks to decide
		// on the banner.
		authModeCombo = new AuthModeCombo(parent,values,AuthMechanism.NONE, (Function<AuthMechanism, String>) AuthMechanism::getDisplayNameWithLicenseRestriction);

		authModeCombo.setLayoutData( GridDataBuilder.createFilled().setSpan(3, 1).setGrabExcessSpace(true, false).build());
		authModeCombo.onSelectionChanged(mode -> onAuthModeChanged());

		mongoWarningLink = new Link(parent,0);
		mongoWarningLink.setLayoutData( GridDataBuilder.createFilled().setSpan(4, 1).build());
		mongoWarningLink.setFont( FontCache.getFont(FontKey.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()) );
		mongoWarningLink.setText("You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks.\nPlease refer to the <a>MongoDB Security Checklist</a> to help secure your database(s).");
		mongoWarningLink.addSelectionListener( new LaunchLinkListener(this) );
		
		// Spacer spanning all four columns, five pixels high, between the mode row and the stacked
		// panels.
		WidgetUtils.createSpacer(parent, new Point(4, 1), new Point(0, 5));
		
		return parent;
	}

	private Composite createEmptyPanel(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		return result;
	}
	
	/**
	 * The OIDC setters forward straight to oidcPanel and leave the cached oidc* fields untouched;
	 * those change only in loadSettings and readAuthFields.
	 */
	public void setOidcUseRefresh( boolean oidcUseRefresh )
	{
		oidcPanel.setUseRefresh( oidcUseRefresh );
	}
	
	public void setOidcUseIdToken( boolean oidcUseIdToken )
	{
		oidcPanel.setUseIdToken( oidcUseIdToken );
	}
	
	public void setOidcUseAccessToken( boolean oidcUseAccessToken )
	{
		oidcPanel.setUseAccessToken( oidcUseAccessToken );
	}

	public void setOidcUseCache( boolean oidcUseCache )
	{
		oidcPanel.setUseCache( oidcUseCache );
	}
	
	public void setOidcUseJwt( boolean oidcUseJwt )
	{
		oidcPanel.setUseJwt( oidcUseJwt );
	}
	/**
	 * Four-column grid: user name, password with reveal button, a blank row, the override
	 * checkbox, then service name, realm, KDC and canonicalization, which stay hidden until the
	 * override is on.
	 */
	private Composite createKerberosPanel(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(LayoutBuilder.createDefault().numColumns(4).spacing( 5, 5 ).build());

		new Label(result, SWT.NONE).setText("User name:");
		kerberosUserName = (Text) WidgetFactory2.TEXT.create(result);

		kerberosUserName.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(3, 1).build());
		// The realm part after '@' is kept in upper case
		kerberosUserName.addModifyListener(event -> {
			String principalName = kerberosUserName.getText();
			String newPrincipalName = principalName;

			int index = newPrincipalName.indexOf('@');
			if (index >= 0) {
				newPrincipalName = newPrincipalName.substring(0, index) + newPrincipalName.substring(index).toUpperCase();
			}
			// setText fires this listener again, but the second pass finds the text already
			// upper-cased and stops, so there is no loop.
			if (!newPrincipalName.equals(principalName)) {
				// setText moves the caret, so the caret offset from before the change is restored;
				// upper-casing keeps the length the same, so the offset still fits.
				Point sel = kerberosUserName.getSelection();
				kerberosUserName.setText(newPrincipalName);
				kerberosUserName.setSelection(sel.x);
			}
		});

		new Label(result, SWT.NONE).setText("Password (optional):");

		// The password field and its reveal toolbar share a nested two-column composite so the
		// button sits just to the right of the field.
		Composite panelPassword = new Composite( result, SWT.NONE );
		panelPassword.setLayoutData( GridDataBuilder.create().setAlignment( SWT.FILL, SWT.TOP ).setGrabExcessSpace( true, false ).setSpan( 3, 1 ).build() );
		
		LayoutBuilder lbPassword = LayoutBuilder.create().numColumns(2).equalWidth( false )
												.margins( 0, 0 ).spacing( 0, 5 )
												.extendedMargins( 0, 0, 0, 0 );
		panelPassword.setLayout(lbPassword.build() );
		
		kerberosPassword = (Text) WidgetFactory2.TEXT.create(panelPassword);
		kerberosPassword.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(1, 1).build());
		kerberosPassword.setEchoChar(echoChar);

		ToolBar revealToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create( panelPassword );
		revealToolbar.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.RIGHT, SWT.CENTER).setGrabExcessSpace(false, false).build());

		ToolItem revealItem = new ToolItem(revealToolbar, SWT.PUSH);
		revealItem.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
		revealItem.addSelectionListener( new KerberosRevealListener( this, revealItem) );

		String hintText = "In most cases, you won't have to provide the password when using Kerberos authentication.\n\n" +
				"However, in some cases, Acme DbDesk might have to request a Kerberos ticket in your name from the KDC.\n\n" +
				"Passwords are encrypted for storage.\n\n" +
				"If you preferred we didn't store the password, leave this field blank.\n"+
				"You will then be prompted for a password on demand.";
		// Disabling the reveal item also puts a note at the start of the tooltip, so the user can
		// see why the button is inactive.
		if (revealDisabled) {
			revealItem.setEnabled(false);
			hintText = "The option to reveal passwords has been disabled in this installation.\n\n" + hintText;
		}

		WidgetUtils.addHelpTooltip( revealToolbar, hintText, 200 );
		// An invisible label plus three empty labels fill one four-column row, leaving a blank
		// line before the override checkbox.
		Label modeLabel = new Label(result,SWT.NONE);
		modeLabel.setText("Authentication Mode:");
		modeLabel.setVisible(false);
		new Label(result,SWT.NONE);
		new Label(result,SWT.NONE);
		new Label(result,SWT.NONE);

		overrideDefaultsButton = new Button(result,SWT.CHECK);
		overrideDefaultsButton.setLayoutData(GridDataBuilder.create().setSpan(4, 1).build());
		overrideDefaultsButton.setText("Override default settings");
		overrideDefaultsButton.addSelectionListener( new OverrideDefaultsListener(this) );

		serviceNameLabel = new Label(result, SWT.NONE );
		serviceNameLabel.setText("Service Name:");
		serviceNameText = (Text) WidgetFactory2.TEXT.create(result);
		// Spans two columns so the help toolbar can fill the fourth column of this row.
		serviceNameText.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(2, 1).build());

		serviceNameHelp = (ToolBar) WidgetFactory2.TOOLBAR.create( result );
		serviceNameHelp.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.RIGHT, SWT.CENTER).setGrabExcessSpace(false, false).build());

		WidgetUtils.addHelpText(serviceNameHelp, "This is used when the service's name is different that the default 'mongodb'.");

		realmLabel = new Label(result, SWT.NONE );
		realmLabel.setText("REALM:");
		realmText = (Text) WidgetFactory2.TEXT.create(result);

		realmText.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(3, 1).build());

		kdcLabel = new Label(result, SWT.NONE );
		kdcLabel.setText("KDC:");
		kdcText = (Text) WidgetFactory2.TEXT.create(result);

		kdcText.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(3, 1).build());


		canonicalizeHostnameButton = new Button( result, SWT.CHECK );

		canonicalizeHostnameButton.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(4, 1).build());
		canonicalizeHostnameButton.setText("Enable hostname canonicalization");

		// The service details start hidden; refreshFields later shows them when the stored values
		// differ from the defaults.
		setServiceDetailsVisible( false );
		return result;
	}

	/**
	 * Toggles visibility only: the hidden widgets keep their grid space and their text, and
	 * collectFields reads them whether shown or not.
	 */
	public void setServiceDetailsVisible(boolean visible) {
		serviceNameLabel.setVisible( visible );
		serviceNameText.setVisible( visible );
		serviceNameHelp.setVisible( visible );
		realmLabel.setVisible(visible);
		realmText.setVisible(visible);
		kdcLabel.setVisible(visible);
		kdcText.setVisible(visible);
		canonicalizeHostnameButton.setVisible(visible);
	}

	/**
	 * Four-column grid: access key ID, secret key with reveal button, a spacer row, the
	 * session-token checkbox, then the token label and field, which start hidden.
	 */
	private Composite createAwsPanel(Composite parent) {

		Composite result = new Composite(parent, SWT.NONE);

		result.setLayout(LayoutBuilder.createDefault().numColumns(4).spacing( 5, 5 ).build());

		new Label(result, SWT.NONE).setText("Access Key ID:");
		awsAccessKeyId = (Text) WidgetFactory2.TEXT.create(result);

		awsAccessKeyId.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(3, 1).build());

		new Label(result, SWT.NONE).setText("Secret Access Key:");

		Composite panelSecretAccess = new Composite( result, SWT.NONE );
		panelSecretAccess.setLayoutData( GridDataBuilder.create().setAlignment( SWT.FILL, SWT.TOP ).setGrabExcessSpace( true, false ).setSpan( 3, 1 ).build());
		
		LayoutBuilder lbSecretAccess = LayoutBuilder.create().numColumns(2).equalWidth( false )
				.margins( 0, 0 ).spacing( 0, 5 )
				.extendedMargins( 0, 0, 0, 0 );
		panelSecretAccess.setLayout(lbSecretAccess.build() );
		
		// Uses the PASSWORD widget factory, unlike the Kerberos password field, which is a plain
		// text field given echoChar by hand.
		awsSecretKey = (Text) WidgetFactory2.PASSWORD.create(panelSecretAccess);
		awsSecretKey.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(1, 1).build());

		ToolBar revealToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create( panelSecretAccess );
		revealToolbar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.RIGHT, SWT.CENTER).setGrabExcessSpace(false, false).build());

		ToolItem revealItem = new ToolItem( revealToolbar, SWT.PUSH );
		revealItem.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
		revealItem.addSelectionListener( new AwsRevealListener( this, revealItem) );

		String hintText = "Secret access keys are encrypted for storage.\n\n" +
						  "If you prefer we didn't store the key, leave this field blank.\n"+
						  "You will then be prompted for a secret key when you attempt to connect to the server.";
		if (revealDisabled) {
			revealItem.setEnabled(false);
			hintText = "The option to reveal passwords has been disabled in this installation.\n\n" + hintText;
		}

		WidgetUtils.addHelpTooltip( revealToolbar, hintText, 200 );

		// An empty label spanning all four columns, used as vertical space before the checkbox.
		createSpacer(result,4);

		sessionTokenCheck = new Button(result, SWT.CHECK );
		sessionTokenCheck.setLayoutData(GridDataBuilder.create().setSpan(4, 1).build());
		sessionTokenCheck.setText("Include session token");
		sessionTokenCheck.addSelectionListener( new SessionTokenListener( this ) );

		sessionTokenLabel = new Label(result, SWT.NONE );
		sessionTokenLabel.setText("Session Token (optional):");
		sessionTokenLabel.setVisible( false );

		sessionTokenText = (Text) WidgetFactory2.TEXT.create(result);
		// Label plus a two-column field fill three of the four columns, so the last cell of this
		// row stays empty.
		sessionTokenText.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(2, 1).build());
		sessionTokenText.setVisible( false );

		return result;
	}


	/**
	 * Called from refreshFields and used from the session-token checkbox's listener class;
	 * readAwsFields keeps the token only while the checkbox is ticked.
	 */
	protected void setSessionTokenVisible(boolean visible) {
		sessionTokenLabel.setVisible(visible);
		sessionTokenText.setVisible(visible);
	}

	/**
	 * The label gets no text, so it only takes up a grid row of the given column span.
	 */
	private void createSpacer(Composite result, int width) {
		Label sessionTokenHelp = new Label(result, SWT.NONE );
		sessionTokenHelp.setLayoutData( GridDataBuilder.createFilled().setSpan( width, 1 ).build() );
	}

	/**
	 * Same layout as the user name and password part of the Kerberos panel, without the service
	 * details; the trailing invisible and empty labels only add blank grid cells.
	 */
	private Composite createLdapPanel(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(LayoutBuilder.createDefault().numColumns(4).spacing( 5, 5 ).build());

		new Label(result, SWT.NONE).setText("User name:");
		ldapUserName = (Text) WidgetFactory2.TEXT.create(result);

		ldapUserName.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).setSpan(3, 1).build());

		new Label(result, SWT.NONE).setText("Password:");

		Composite panelPassword = new Composite( result, SWT.NONE );
		panelPassword.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(3, 1).build());
		
		LayoutBuilder lbPassword = LayoutBuilder.create().numColumns(2).equalWidth( false )
				.margins( 0, 0 ).spacing( 0, 5 )
				.extendedMargins( 0, 0, 0, 0 );
		panelPassword.setLayout(lbPassword.build() );

		ldapPassword = (Text) WidgetFactory2.PASSWORD.create(panelPassword);
		ldapPassword.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.TOP).setGrabExcessSpace(true, false).setSpan(1, 1).build());

		ToolBar revealToolbar = (ToolBar) WidgetFactory2.TOOLBAR.create( panelPassword );
		revealToolbar.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.RIGHT, SWT.CENTER).setGrabExcessSpace(false, false).build());

		ToolItem revealItem = new ToolItem( revealToolbar, SWT.PUSH );
		revealItem.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
		revealItem.addSelectionListener( new LdapRevealListener(this, revealItem) );

		String hintText = "Passwords are encrypted for storage.\n\n" +
				"If you preferred we didn't store the password, leave this field blank.\n" +
				"You will then be prompted for a password when you attempt to connect to the server.";
		if (revealDisabled) {
			revealItem.setEnabled(false);
			hintText = "The option to reveal passwords has been disabled in this installation.\n\n" + hintText;
		}

		WidgetUtils.addHelpTooltip( revealToolbar, hintText, 200 );

		Label modeLabel = new Label(result,SWT.NONE);
		modeLabel.setText("Authentication Mode:");
		modeLabel.setVisible(false);
		Label gap = new Label(result,SWT.NONE);
		gap.setLayoutData(GridDataBuilder.createFilled().setSpan(3, 1).build());
		new Label(result, SWT.NONE).setText("");

		return result;

	}

	/**
	 * The only content is a note that X.509 needs the SSL tab's certificates; choosing X509 in
	 * onAuthModeChanged also turns SSL on in the connection owner.
	 */
	private Composite createX509Panel(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(LayoutBuilder.createDefault().spacing( 5, 5 ).build());
		Link x509Link  = new Link(result, SWT.NONE);
		x509Link.setLayoutData(GridDataBuilder.createFilled().build());
		x509Link.setText("X.509 Authentication requires SSL in order to work.\n\nBoth the Root CA Certificate as well as the Client Certificate are necessary.\n\nYou should set these in the <a>SSL tab</a>.\n");
		x509Link.addSelectionListener(new X509LinkListener(this));
		return result;
	}

	/**
	 * Below the spacer, a nested two-column group holds three checkboxes that share a help
	 * tooltip; the manual database name field and its caption follow in the outer four-column
	 * grid.
	 */
	private Composite createDatabaseVisibilityPanel( Composite parent ) {
		Composite result = new Composite( parent, SWT.NONE );
		result.setLayout( LayoutBuilder.createDefault().numColumns( 4 ).build() );

		WidgetUtils.createSpacer(result, new Point(4, 1), new Point(0, 5) );

		Composite panelGroup = new Composite( result, SWT.NONE );
		panelGroup.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(4, 1).build());
		panelGroup.setLayout( LayoutFactory.createGridLayout(2) );

		showAuthDatabaseButton = new Button( panelGroup, SWT.CHECK );
		showAuthDatabaseButton.setText( "Always show the authentication database of the user account" );
		showAuthDatabaseButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
		showAuthDatabaseButton.addSelectionListener( new ShowAuthDatabaseListener( this ) );

		showRoleDatabasesButton = new Button( panelGroup, SWT.CHECK );
		showRoleDatabasesButton.setText( "Always show all databases and collections defined in roles of the user account" );
		showRoleDatabasesButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
		showRoleDatabasesButton.addSelectionListener( new ShowRoleDatabasesListener( this ) );

		manualDatabasesButton = new Button( panelGroup, SWT.CHECK );
		manualDatabasesButton.setText( "Manually list additional visible databases by their names" );
		// This checkbox gets no span, so it takes one column of the nested two-column group.
		manualDatabasesButton.addSelectionListener( new ManualDatabasesListener( this ) );

		WidgetUtils.addHelpTooltip( panelGroup,
						 String.format(
								"Non-admin users typically are not authorized to list the names of the databases on the server.%n%n" +
								"In most cases, %s will discover the databases visible to these users automatically. " +
								"However, in some cases (e.g. when connecting to a secondary), such user information isn't available.%n%n" +
								"For these cases, you can manually specify the database names that should be visible to the user here.",
								LicenseChecker.getApplicationName() ), 450 );

		databasesLabel = new Label( result, SWT.NONE );
		databasesLabel.setText( "Databases:" );
		databasesText = (Text) WidgetFactory2.TEXT.create( result );
	
		databasesText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).build());
		// An empty first-column cell, so the caption below lines up under the text field rather
		// than under the Databases label.
		Label gap = new Label(result,SWT.NONE);
		visibleDatabasesLabel = new Label( result, SWT.NONE );
		visibleDatabasesLabel.setText( "Databases visible for non-admin users (comma-separated)" );
		visibleDatabasesLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).build());

		return result;
		
	}
	
	/**
	 * Shows or hides the name field together with its label and caption; the text stays in the
	 * field while hidden.
	 */
	final void setManualDatabasesVisible( boolean visible ) {
		databasesLabel.setVisible( visible );
		databasesText.setVisible( visible );
		visibleDatabasesLabel.setVisible( visible );
	}

	/**
	 * Setting exclude drops the panel out of the grid so no empty band is left, and the parent is
	 * laid out again before the visibility change.
	 */
	protected void setDatabaseVisibilityShown(boolean visible) {
		((GridData) databaseVisibilityPanel.getLayoutData()).exclude = !visible;
		databaseVisibilityPanel.getParent().layout(false);
		databaseVisibilityPanel.setVisible(visible);

		if ( visible ) {
			// When shown, the manual field follows its checkbox; when hidden, it is always hidden
			// too.
			setManualDatabasesVisible( manualDatabasesButton.getSelection() );
		} else {
			setManualDatabasesVisible( false );
		}
	}

	/**
	 * Runs on each combo change and from refreshFields: it sets the security warning, moves
	 * credentials from the previous mode's fields to the new mode's, picks the stacked panel,
	 * updates the connection owner's SSL and client-certificate flags, and shows or hides the
	 * license banner.
	 */
	protected void onAuthModeChanged() {

		StackLayout layout = (StackLayout) stackContainer.getLayout();
		AuthMechanism oldMode = (AuthMechanism) authModeCombo.getPreviousSelection();
		AuthMechanism newMode = (AuthMechanism) authModeCombo.getSelectedValue();

		// The security warning link appears only for NONE and SHA1.
		boolean bShowWarning = (newMode == AuthMechanism.NONE || newMode == AuthMechanism.SHA1);
		((GridData) mongoWarningLink.getLayoutData()).exclude = !bShowWarning;
		mongoWarningLink.setVisible(bShowWarning);
		// Remain null when the previous mode has no user name and password fields (NONE, X509,
		// OIDC), and then the new mode's fields are left as they were.
		String principal = null;

		char[] passwordChars = null;

		// Carry the credentials of the previous mode over to the new one
		switch (oldMode) {
			case SHA1:
			case SHA256:
				principal = shaPanel.getUserName().strip();
				passwordChars = shaPanel.getPassword();
				break;

			case KERBEROS:
				principal = kerberosUserName.getText().strip();
				passwordChars = kerberosPassword.getTextChars();
				break;

			case LDAP:
				principal = ldapUserName.getText().strip();
				passwordChars = ldapPassword.getTextChars();
				break;

			case MONGODB_AWS:
				principal = awsAccessKeyId.getText().strip();
				passwordChars = awsSecretKey.getTextChars();
				break;

		}

		// Moving from Kerberos to LDAP, for example, copies the stripped Kerberos user name into
		// ldapUserName and the Kerberos password into ldapPassword before the LDAP panel is shown.
		switch (newMode) {
			case SHA1:
			case SHA256:
				layout.topControl = shaPanel.getControl();
				if (principal != null) {
					shaPanel.setUserName(principal);
				}

				if (passwordChars != null) {
					shaPanel.setPassword(passwordChars);
				}
				break;

			case KERBEROS:
				layout.topControl = kerberosPanel;
				if (principal != null) {
					kerberosUserName.setText(principal);
				}
				if (passwordChars != null) {
					kerberosPassword.setTextChars(passwordChars);
				}
				break;

			case LDAP:
				layout.topControl = ldapPanel;
				if (principal != null) {
					ldapUserName.setText(principal);
				}
				if (passwordChars != null) {
					ldapPassword.setTextChars(passwordChars);
				}
				break;
			case MONGODB_AWS:
				layout.topControl = awsPanel;
				if (principal != null) {
					awsAccessKeyId.setText(principal);
				}
				if (passwordChars != null) {
					awsSecretKey.setTextChars(passwordChars);
				}
				break;

			case NONE:
				layout.topControl = emptyPanel;
				break;
			case X509:
				layout.topControl = x509Panel;
				// The supplier is called again for each call, and both calls are made only when it
				// returns a value.
				if(connectionSupplier.get()!=null){
					((ConnectionOwner) connectionSupplier.get()).setSslEnabled(true);
					((ConnectionOwner) connectionSupplier.get()).updateSslControls();
				}

				break;
			case OIDC:
				layout.topControl = oidcPanel.getControl();
				break;
			default:
				// Reached by any mechanism the combo offers that has no case here; the top control
				// is left unchanged.
				Logger.error("comboAuthenticationMode: index out of range");
				break;
		}
		// The carried password buffer is overwritten with spaces once the new mode's field has
		// been given its value, so the secret does not stay in that array.
		if (passwordChars != null) {
			Arrays.fill(passwordChars, ' ');
		}

		// The database visibility options are hidden only for NONE.
		setDatabaseVisibilityShown(newMode != AuthMechanism.NONE);
		// X509 makes the client certificate and key required; every other mode makes them optional
		// and re-applies the owner's current enabled state for the certificate.
		if(connectionSupplier.get()!=null) {
			((ConnectionOwner) connectionSupplier.get()).setClientCertificateOptional(!(newMode == AuthMechanism.X509));
			((ConnectionOwner) connectionSupplier.get()).setClientKeyOptional(!(newMode == AuthMechanism.X509));
			((ConnectionOwner) connectionSupplier.get()).setClientCertificateRequired((newMode == AuthMechanism.X509));
			if (!(newMode == AuthMechanism.X509)) {
				((ConnectionOwner) connectionSupplier.get()).setClientCertificateEnabled(((ConnectionOwner) connectionSupplier.get()).isClientCertificateEnabled());
			}
		}
		// The banner is decided by the text of the mechanism's restricted display name: when it
		// contains this literal the upsell is shown, otherwise the banner is hidden.
		if (newMode.getDisplayNameWithLicenseRestriction().contains("Acme DbDesk"))
		{
			showUltimateUpsell();
		}
		else {
			warningPanel.setVisible( false );
		}

		// Both this panel and the stack are laid out again because the warning link, the database
		// panel and the top control may all have changed.
		layout( true, true );
		stackContainer.layout( true, true );
	}


	/**
	 * Shows the banner with one of two messages; the re-enable trial link is offered only when the
	 * license manager reports the trial can be re-enabled.
	 */
	private void showUltimateUpsell() {
		warningPanel.setVisible( true );
		var licenseManager = new LicenseManager();
		if (licenseManager.canReenableTrial())
		{
			warningPanel.setMessage( "You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>." );
		}
		else
		{
			warningPanel.setMessage( "You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method." );
		}

		// Link clicks are told apart by the href text; any other value falls through the switch
		// and does nothing.
		warningPanel.setLinkListener( (Consumer<SelectionEvent>) selectionEvent -> {
			switch (selectionEvent.text) {
				case "upgrade-ultimate":
					// The upgrade address depends on whether the current license is an
					// AccountLicense.
					Program.launch( ( LicenseChecker.getLicense() instanceof AccountLicense ? Resources2.UPGRADE_ULTIMATE_SPECIAL : Resources2.UPGRADE_ULTIMATE ).getUrl() );
					break;

				case "enable-trial":
					// After the trial is re-enabled and the license refreshed, the follow-up steps
					// run only when the main window exists; refreshItems updates the combo labels,
					// which may no longer carry the restriction text.
					licenseManager.setTrialDisabled( false );
					LicenseChecker.refreshLicense();
					AppWindow instance = AppWindow.getInstance();
					if ( instance != null ) {
						instance.reloadWorkspace();
						authModeCombo.refreshItems();
						warningPanel.setVisible( false );
						ConnectionManager.getInstance().getConnectionTree().refresh();
					}
					break;
			}
		});
	}

	public AuthMechanism getAuthMode() {
		return authMode;
	}

	/**
	 * Returns the cached array itself, as last set by loadSettings or collectFields.
	 */
	public char[] getPassword() {
		return password;
	}

	/**
	 * Copies the cached fields, not the widgets, so collectFields must run first for the edits on
	 * screen to be saved.
	 */
	public void writeTo(Connection3 connection) {
		connection.setAuthMode(authMode);
		// AWS always uses "$external" as the auth source; every other mode writes the auth source
		// held in userName.
		if (AuthMechanism.MONGODB_AWS.equals(authMode)) {
			connection.setAuthSource("$external");
		}
		else {
			connection.setAuthSource(userName);
		}
		connection.setUserName(principal);
		connection.setRealm(realm);
		connection.setKdc(kdc);
		connection.setServiceName(serviceName);
		connection.setCanonicalizeHostname(canonicalizeHostname);
		connection.setSessionToken(sessionToken);
		// The client certificate path, key path and key protection flag come from the connection
		// owner and are left unset on the connection when the supplier returns null.
		if(connectionSupplier.get() != null){
			connection.setClientCertificatePath(((ConnectionOwner) connectionSupplier.get()).getClientCertificatePath());
			connection.setClientKeyPath(((ConnectionOwner) connectionSupplier.get()).getClientKeyPath());
			connection.setClientKeyPasswordProtected(((ConnectionOwner) connectionSupplier.get()).isClientKeyPasswordProtected());
		}

		connection.setVisibleDatabases(getVisibleDatabases());

		connection.setShowRoleDatabases(showRoleDatabases);
		connection.setShowAuthDatabase(showAuthDatabase);

		connection.setOidcUseCache(oidcUseCache);
		connection.setOidcUseRefresh(oidcUseRefresh);
		connection.getOidcSettings().setUseIdToken(oidcUseIdToken);
		connection.getOidcSettings().setUseAccessToken(oidcUseAccessToken);
		connection.getOidcSettings().setUseJwt(oidcUseJwt);

	}

	/**
	 * Pushes the cached fields into the widgets. The mode is selected and onAuthModeChanged runs
	 * first, so the stored user name and password written afterwards replace any values it carried
	 * over from the previous mode.
	 */
	public void refreshFields() {
		authModeCombo.setSelectedValue(authMode);
		onAuthModeChanged();
		// The auth source is written only for SHA1 and SHA256, but the same principal and password
		// go into every mechanism's fields.
		if (AuthMechanism.SHA256.equals(authMode) || AuthMechanism.SHA1.equals(authMode)) {
			shaPanel.setAuthSource(userName);
		}
		shaPanel.setUserName(principal);
		shaPanel.setPassword(password);
		
		ldapUserName.setText(this.principal);
		ldapPassword.setTextChars(this.password);

		kerberosUserName.setText(this.principal);
		kerberosPassword.setTextChars(this.password);

		awsAccessKeyId.setText(this.principal);
		awsSecretKey.setTextChars(this.password);
		
		sessionTokenText.setText(Strings.nullToEmpty(sessionToken));

		// A null or empty token leaves the checkbox unticked and the token row hidden.
		boolean useSessionToken = !Strings.isNullOrEmpty(sessionToken);
		sessionTokenCheck.setSelection(useSessionToken);
		setSessionTokenVisible(sessionTokenCheck.getSelection());

		
		
		// The override section stays collapsed only when realm and KDC are empty, the service name
		// equals Connection3's default, and canonicalization is off; any other combination, such
		// as a realm set, ticks the override checkbox and shows the fields.
		if( Strings.isNullOrEmpty(realm) &&
			Strings.isNullOrEmpty( kdc ) &&
			!Strings.isNullOrEmpty(serviceName ) &&
			Objects.equals( serviceName, Connection3.getDefaultServiceName())
			&& !canonicalizeHostname) {

			overrideDefaultsButton.setSelection( false );
			setServiceDetailsVisible(false);
		}
		else {
			overrideDefaultsButton.setSelection( true );
			setServiceDetailsVisible(true);
		}

		kdcText.setText(kdc);
		realmText.setText(realm);
		serviceNameText.setText(serviceName);
		canonicalizeHostnameButton.setSelection(canonicalizeHostname);
		// The array is joined for display, and the manual checkbox is ticked only when it has at
		// least one entry.
		String vdbs = Connection3.joinDatabaseNames( getVisibleDatabases() );
		databasesText.setText( vdbs );
		manualDatabasesButton.setSelection(getVisibleDatabases().length > 0);
		boolean bSRD = showRoleDatabases;
		showRoleDatabasesButton.setSelection(bSRD);
		boolean bSAD = showAuthDatabase;
		showAuthDatabaseButton.setSelection(bSAD);
		// Run after the checkbox states are set, because the manual field's visibility follows
		// manualDatabasesButton.
		setDatabaseVisibilityShown(!getAuthMode().equals(AuthMechanism.NONE));

		// The OIDC setters push the cached flags into oidcPanel; the flags themselves are not
		// changed.
		setOidcUseCache(oidcUseCache);
		setOidcUseRefresh(oidcUseRefresh);
		setOidcUseIdToken(oidcUseIdToken);
		setOidcUseAccessToken(oidcUseAccessToken);
		setOidcUseJwt(oidcUseJwt);
	}

	public String[] getVisibleDatabases() {
		return visibleDatabases;
	}

	/**
	 * Only the cached fields change; the widgets keep their old values until refreshFields runs,
	 * which setSettings does right after.
	 */
	public void loadSettings(ConnectionAuthSettings settings) {

		this.authMode = settings.getAuthMode();
		this.userName = settings.getAuthSource();
		this.principal = settings.getUserName();

		this.password = settings.getPassword();
		this.kdc = settings.getKdc();
		this.realm = settings.getRealm();
		this.serviceName = settings.getServiceName();
		this.canonicalizeHostname = settings.isCanonicalizeHostname();
		this.sessionToken = settings.getSessionToken();
		this.visibleDatabases = settings.getVisibleDatabases();
		this.showAuthDatabase = settings.isShowAuthDatabase();
		this.showRoleDatabases = settings.isShowRoleDatabases();
		this.oidcUseCache = settings.isOidcUseCache();
		this.oidcUseRefresh = settings.isOidcUseRefresh();
		this.oidcUseIdToken = settings.isOidcUseIdToken();
		this.oidcUseAccessToken = settings.isOidcUseAccessToken();
		this.oidcUseJwt = settings.isOidcUseJwt();
	}

	/**
	 * Reads the widgets back into the cached fields. Principal, auth source and password are
	 * cleared first, so NONE, OIDC, and X509 without a connection owner end up with empty values
	 * rather than stale ones.
	 */
	public void collectFields() {
		principal = "";
		userName = "";
		password = new char[0];
		// Realm, KDC, service name and canonicalization are read for every mode, even when the
		// Kerberos panel is not shown.
		realm = realmText.getText().strip();
		kdc = kdcText.getText().strip();
		serviceName = serviceNameText.getText().strip();
		canonicalizeHostname = canonicalizeHostnameButton.getSelection();
		readAuthFields();
		// Without the manual checkbox, the names typed in the field are dropped and an empty array
		// is stored.
		if ( manualDatabasesButton.getSelection() ) {
			this.visibleDatabases = Connection3.splitDatabaseNames( databasesText.getText() );
		}
		else {
			this.visibleDatabases = new String[0];
		}
		showRoleDatabases = showRoleDatabasesButton.getSelection();
		showAuthDatabase = showAuthDatabaseButton.getSelection();
	}


	/**
	 * Sets authMode from the combo, then reads only the active mechanism's fields; NONE has no
	 * case and keeps the cleared values.
	 */
	private void readAuthFields()
	{
		authMode = (AuthMechanism) authModeCombo.getSelectedValue();

		switch (authMode) {
			case SHA1:
			case SHA256:
				readShaFields();
				break;

			case KERBEROS:
				principal = kerberosUserName.getText().strip();
				password = kerberosPassword.getTextChars();
				break;

			case LDAP:
				principal = ldapUserName.getText().strip();
				password = ldapPassword.getTextChars();
				break;

			case MONGODB_AWS:
				readAwsFields();
				break;

			case X509:
				readX509Fields();
			break;

			case OIDC:
				oidcUseCache = oidcPanel.isUseCache();
				oidcUseRefresh = oidcPanel.isUseRefresh();
				oidcUseIdToken = oidcPanel.isUseIdToken();
				oidcUseAccessToken = oidcPanel.isUseAccessToken();
				oidcUseJwt = oidcPanel.isUseJwt();
				break;
		}
	}


	/**
	 * The principal becomes the client certificate subject, or "" when the owner returns null.
	 */
	private void readX509Fields() {
		if(connectionSupplier.get() != null){
			this.principal = Strings.nullToEmpty(((ConnectionOwner) connectionSupplier.get()).getClientCertificateSubject());
		}
	}

	/**
	 * The only reader that sets the auth source; the values are stripped of leading and trailing
	 * whitespace.
	 */
	private void readShaFields() {
		userName = shaPanel.getAuthSource().strip();
		principal = shaPanel.getUserName().strip();
		password = shaPanel.getPassword();
	}

	private void readAwsFields() {
		this.principal = awsAccessKeyId.getText().strip();
		this.password = awsSecretKey.getTextChars();
		// The token is kept as typed, not stripped, and only while the checkbox is ticked;
		// otherwise it is cleared to null.
		if ( sessionTokenCheck.getSelection() ) {
			this.sessionToken = sessionTokenText.getText();
		}
		else {
			this.sessionToken = null;
		}
	}

	/**
	 * A null argument loads a fresh ConnectionAuthSettings, so the panel falls back to that
	 * object's defaults instead of failing.
	 */
	public void setSettings(ConnectionAuthSettings lastAuthSettings) {
		loadSettings(lastAuthSettings != null ? lastAuthSettings : new ConnectionAuthSettings());
		refreshFields();
	}
}
