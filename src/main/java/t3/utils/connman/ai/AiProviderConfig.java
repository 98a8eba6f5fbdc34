package t3.utils.connman.ai;

/**
 * The stored settings of an AI service reached with an API key only (OpenAI, Claude), and the
 * address it is reached at: the base URL of its API, empty for the service's own.
 */
public class AiProviderConfig extends ShareApiConfig {

	private String endpoint = "";

	/** Empty (or null, as read from settings saved without it) for the service's own address. */
	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint == null ? "" : endpoint.trim();
	}
}
