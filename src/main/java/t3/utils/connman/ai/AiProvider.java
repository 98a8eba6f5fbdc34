package t3.utils.connman.ai;

/**
 * The AI services the AI helper can use.
 */
public enum AiProvider {
	OPENAI("OpenAI"), CLAUDEAI("Anthropic Claude"), AZUREAI("Azure OpenAI");

	private final String displayName;

	AiProvider(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
