package t3.utils.connman.ai;

/**
 * The Azure OpenAI settings under the name the AI helper reads them with; they are
 * {@link AzureAiProviderConfig}s.
 */
public abstract class ByteLengthWeigher extends AiProviderConfig {
}
