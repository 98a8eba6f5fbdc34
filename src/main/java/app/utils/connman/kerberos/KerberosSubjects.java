package app.utils.connman.kerberos;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.pmw.tinylog.Logger;

import com.mongodb.SubjectProvider;

/**
 * Gives the driver a Kerberos subject for GSSAPI authentication: from the ticket cache when it
 * holds a valid ticket, otherwise by logging in with the user name and the password (stored or
 * asked for). A subject is kept until its ticket expires.
 */
public final class KerberosSubjects implements SubjectProvider {

	private final String principal;
	private Subject subject;

	public KerberosSubjects(final String principal, final char[] password) {
		this.principal = principal;
		KerberosCallbackHandler.setUsername(principal);
		if (password != null && password.length > 0) {
			KerberosCallbackHandler.setPassword(password);
		}
	}

	/**
	 * Points the JDK's Kerberos at a realm and KDC; both empty keeps the system's krb5
	 * configuration.
	 */
	public static void configure(final String realm, final String kdc) {
		if (!realm.isEmpty() && !kdc.isEmpty()) {
			System.setProperty("java.security.krb5.realm", realm);
			System.setProperty("java.security.krb5.kdc", kdc);
		}
	}

	@Override
	public synchronized Subject getSubject() throws LoginException {
		if (subject == null || !hasValidTicket(subject)) {
			final LoginContext login = new LoginContext("mongodb", null, new KerberosCallbackHandler(), new KerberosLoginConfig());
			login.login();
			subject = login.getSubject();
			Logger.debug("Kerberos login as {}", principal);
		}
		return subject;
	}

	private static boolean hasValidTicket(final Subject s) {
		return s.getPrivateCredentials(KerberosTicket.class).stream().anyMatch(KerberosTicket::isCurrent);
	}
}
