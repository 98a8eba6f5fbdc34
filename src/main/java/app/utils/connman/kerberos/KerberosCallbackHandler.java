/*
 * Answers JAAS callbacks raised during Kerberos login, using a username and password cached in
 * static fields shared by every handler instance and, where no password is cached, SWT dialogs.
 * Callers set the username, and optionally the password, before login. handle then walks the
 * callbacks in order: it fills names from the cache and passwords from the cache or a prompt, and
 * it shows text messages and confirmation choices in dialogs run on the UI thread through
 * syncExec. A prompted password is cached, so later requests reuse it until clearPasswords wipes
 * it.
 */
package app.utils.connman.kerberos;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.LicenseChecker;
import t3.utils.gui.auth.PasswordDialog;
import t3.utils.gui.auth.AuthType;

/**
 * A JAAS callback handler for Kerberos authentication, asking the user
 * through SWT dialogs where needed.
 */
public class KerberosCallbackHandler implements CallbackHandler {
	
	/**
	 * Static, so one password lookup or prompt runs at a time across all handlers and threads.
	 */
	private static final Object lock = new Object();
	private static String username = null;
	/**
	 * Cached copy; an array being replaced or cleared is overwritten with '0' characters first.
	 */
	private static char[] password = null;

	/**
	 * Sets the cached password, wiping the previous one. A copy of the given
	 * array is kept.
	 * 
	 * @param password
	 */
	public static void setPassword(char[] password) {
		Logger.debug( "On thread ID {0} setting password", threadLabel() );
		
		if ( KerberosCallbackHandler.password != null ) {
			Arrays.fill(KerberosCallbackHandler.password, '0');
		}
		
		if ( null == password) {
			KerberosCallbackHandler.password = null;
		} else {
			// Keeps a copy, so the caller may wipe its own array afterwards without losing the
			// cache.
			KerberosCallbackHandler.password = Arrays.copyOf( password, password.length );
		}
	}


	/**
	 * Sets the username to use.
	 * 
	 * @param username
	 */
	public static void setUsername(String username) {
		Logger.debug( "On thread ID {0} username={1}", threadLabel(), username );
		KerberosCallbackHandler.username = username;
	}


	/**
	 * Gets the cached username.
	 */
	protected static String getUsername() {
		Logger.debug("Username: {0}", KerberosCallbackHandler.username);
		return KerberosCallbackHandler.username;
	}

	
	/**
	 * Gets the cached password.
	 */
	protected static char[] getPassword() {
		Logger.debug("Password char array: {0}", null == KerberosCallbackHandler.password ? "not set" : "set");
		// Returns the cached array itself, not a copy, so a later setPassword or clearPasswords
		// zeroes what callers hold.
		return KerberosCallbackHandler.password;
	}

	
	/**
	 * Clears the in memory password.
	 */
	static public void clearPasswords() {
		Logger.debug("On Thread ID {0} : Deleting passwords from memory", threadLabel());
		
		// Wiped before the reference is dropped, so the characters do not linger in the discarded
		// array.
		if ( KerberosCallbackHandler.password != null ) {
			Arrays.fill(KerberosCallbackHandler.password, '0');
		}
		
		KerberosCallbackHandler.password = null;
	}

	
	/**
	 * Formats the current thread as id and name, e.g. "12 (main)", for the debug logs.
	 */
	private static String threadLabel() {
		return String.format( 
				"%d (%s)",
				Thread.currentThread().getId(),
				Thread.currentThread().getName() );
	}
	
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		
		Logger.debug( "On thread ID {0} with callbacks {1}",
				threadLabel(),
				Arrays.asList( callbacks ).stream()				
					.map( c -> c.getClass().toString() )
					.collect( Collectors.toList() ) );

		// Callbacks are handled in array order; an unsupported one throws, leaving later ones
		// unhandled while earlier ones are already filled.
		for ( int i = 0; i < callbacks.length; i++) {
			if ( callbacks[i] instanceof TextOutputCallback ) {
				TextOutputCallback callback = (TextOutputCallback)callbacks[i];
				
				String prefix = "";
				// INFORMATION adds no prefix, WARNING and ERROR add one, and any other type
				// throws.
				switch ( callback.getMessageType() ) {
					case TextOutputCallback.INFORMATION:
						prefix = "";
						break;
					case TextOutputCallback.WARNING:
						prefix = "Warning: ";
						break;
					case TextOutputCallback.ERROR:
						prefix = "Error: ";
						break;
					default:
						throw new UnsupportedCallbackException( callbacks[i], "Unrecognized message type" );
				}
				
				String message = callback.getMessage();
				if (message != null) {
					prefix += message;
				}
				
				final String fullMessage = prefix;

				// syncExec runs the dialog on the UI thread and blocks this thread until the user
				// closes it; every type is shown as an information dialog.
				Display.getDefault().syncExec(() -> { 
					MessageDialog.openInformation(
							Display.getDefault().getActiveShell(),
							"Kerberos Authentication",
							fullMessage );
				} );

				// Logged at error level whatever the message type.
				Logger.error( fullMessage );
				
			} else if ( callbacks[i] instanceof NameCallback ) {
				NameCallback callback = (NameCallback)callbacks[i];
				// An unset username is passed as an empty string rather than null.
				String name = Strings.nullToEmpty(getUsername());
				callback.setName(name);
				Logger.debug( "On Thread ID {0} handled the username request and set to {1}", threadLabel(), name );
				
			} else if ( callbacks[i] instanceof PasswordCallback ) {				
				PasswordCallback callback = (PasswordCallback)callbacks[i];
				// Holding the lock across the prompt makes a second thread wait and then find the
				// password the first one cached, instead of prompting again.
				synchronized (lock) {
					char[] passwordCurr = getPassword();
					// An empty cached array counts as unset and leads to a prompt.
					if ( null != passwordCurr && passwordCurr.length > 0 ) {
						callback.setPassword(passwordCurr);
						
						Logger.debug( "On Thread ID {0} handled the password request, returned cached password.", threadLabel() );
					} else {
						final String user = getUsername();

						Display.getDefault().syncExec(() -> {
							PasswordDialog dialog = null;
							try {
								dialog = new PasswordDialog(
										Display.getDefault().getActiveShell(),
										"Kerberos (GSSAPI) Authentication: Password",
										String.format( 
												"Please provide the authentication details to connect to your MongoDB server.%n%s will obtain the Kerberos Service Ticket from your local KDC.",
												LicenseChecker.getProductName() ),
										user, AuthType.KERBEROS );
								
								// 0 is the JFace OK return code; on cancel nothing is cached and
								// the callback gets no password.
								if ( 0 == dialog.open() ) {
									// Cached first, so later password requests reuse it.
									setPassword( dialog.getPassword() );
									callback.setPassword( dialog.getPassword() );
								}

							} catch ( Exception e1 ) {

								// A failed prompt is logged, not rethrown, so the callback simply
								// gets no password.
								Logger.error( e1, "Failed to prompt for credentials" );

							} finally {
								// Clears the dialog's password whether the prompt succeeded, was
								// cancelled or failed.
								if (null != dialog)
									dialog.clearPassword();
							}
						});
						
						Logger.debug( "On Thread ID {0} handled the password request by asking the user for the password", threadLabel() );
					}
				}

			} else if ( callbacks[i] instanceof ConfirmationCallback ) {
				final ConfirmationCallback callback = (ConfirmationCallback)callbacks[i];

				try {
					// Blocks until the user picks an option; ConfirmDialog stores the chosen index
					// in the callback.
					Display.getDefault().syncExec(() ->
						new ConfirmDialog(
								this,
								Display.getDefault().getActiveShell(),
								"Confirm",
								null,
								callback.getPrompt(),
								MessageDialog.CONFIRM,
								callback.getOptions(),
								callback.getDefaultOption(),
								callback ).open() );		

				} catch (Exception e) {

					// Failures are logged rather than thrown, and the callback keeps whatever
					// selection it already had.
					Logger.error( e, "Error asking user confirmation through UI MessageDialog on Thread ID {0}",
							threadLabel() );
				}				
				
			} else {
				throw new UnsupportedCallbackException( callbacks[i], "Unrecognized Callback" );
			}
		}
	}
}
