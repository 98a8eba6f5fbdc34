package t3.utils.connman.ai;

/**
 * The stored settings of an AI service reached with an API key only (OpenAI, Claude).
 */
public class AiProviderConfig extends ShareApiConfig {
}
