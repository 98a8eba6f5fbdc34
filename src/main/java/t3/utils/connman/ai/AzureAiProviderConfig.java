package t3.utils.connman.ai;

/**
 * The Azure OpenAI settings: besides the key, the resource's endpoint and the deployment (the
 * model instance) to use.
 */
public class AzureAiProviderConfig extends ByteLengthWeigher {

	private String endpoint = "";
	private String deployment = "";

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint == null ? "" : endpoint.trim();
	}

	public String getDeployment() {
		return deployment;
	}

	public void setDeployment(final String deployment) {
		this.deployment = deployment == null ? "" : deployment.trim();
	}
}
