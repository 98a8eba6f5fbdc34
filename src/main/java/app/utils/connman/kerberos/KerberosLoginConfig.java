/*
 * Supplies a JAAS configuration that answers every application name with one required
 * Krb5LoginModule entry, built once per instance, which uses the ticket cache and may still
 * prompt.
 */
package app.utils.connman.kerberos;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * JAAS login configuration using the Kerberos login module with the ticket
 * cache.
 */
public class KerberosLoginConfig extends Configuration {

	private AppConfigurationEntry entry;
	Map options = new HashMap();

	{
		// With doNotPrompt false, the module may ask the callback handler for a name and password.
		options.put("useTicketCache", "true");
		options.put("doNotPrompt", "false");
		this.entry = new AppConfigurationEntry(
				"com.sun.security.auth.module.Krb5LoginModule",
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);

	}

	    
	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String ignored) {
		// Each call returns a new one-element array holding the same entry.
		AppConfigurationEntry[] out = new AppConfigurationEntry[1];
		out[0] = this.entry;
		return out;
	}

}
