package t3.utils.connman.ai;

import t3.utils.security.secret.SecretHolder;

/**
 * The access to one AI service: its API key. The AI helper reads the stored settings under this
 * name; they are {@link AiProviderConfig}s.
 */
public abstract class ShareApiConfig {

	private SecretHolder apiKey = new SecretHolder(null);

	/** The API key; holds nothing when none was entered. */
	public SecretHolder getApiKey() {
		return apiKey;
	}

	public void setApiKey(final SecretHolder apiKey) {
		this.apiKey = apiKey == null ? new SecretHolder(null) : apiKey;
	}
}
