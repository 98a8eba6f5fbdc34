package t3.utils.connman.ai;

/**
 * The Azure OpenAI settings: besides the key, the resource's endpoint (which Azure requires) and the
 * deployment (the model instance) to use.
 */
public class AzureAiProviderConfig extends ByteLengthWeigher {

	private String deployment = "";

	public String getDeployment() {
		return deployment;
	}

	public void setDeployment(final String deployment) {
		this.deployment = deployment == null ? "" : deployment.trim();
	}
}
