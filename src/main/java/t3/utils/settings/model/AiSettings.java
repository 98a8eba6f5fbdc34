package t3.utils.settings.model;

import t3.utils.ai.credentials.SecretHolder;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.connman.ai.ShareApiConfig;
import t3.utils.properties.AppSettings;
import t3.utils.settings.store.AiPreferencesStore;

/**
 * The AI settings as the chat configurations read them, one chat settings object per AI service:
 * basic is OpenAI, alt is Anthropic Claude (both asked for the model of the settings), extended is
 * Azure OpenAI, whose model is its deployment and whose system prompt is the extra instructions of
 * the AI preferences. Everything is read from the stored settings when asked for.
 */
public class AiSettings {

    private final AppSettings settings;

    public AiSettings(AppSettings settings) {
        this.settings = settings;
    }

    /** The model the OpenAI and Claude services are asked for. */
    public String getModelName() {
        return settings.getAiModel();
    }

    public ChatSettings getBasicChatSettings() {
        return new ChatSettings(settings.getOpenAiSettings(), getModelName(), null);
    }

    public ChatSettings getAltChatSettings() {
        return new ChatSettings(settings.getClaudeAiSettings(), getModelName(), null);
    }

    public ChatSettings getExtendedChatSettings() {
        final AzureAiProviderConfig azure = (AzureAiProviderConfig) settings.getAzureAiSettings();
        return new ChatSettings(azure, azure.getDeployment(), AiPreferencesStore.getInstance().getPromptOptions());
    }

    /** One AI service's key, the model it is asked for and the system prompt sent with it. */
    public static class ChatSettings {

        private final ShareApiConfig config;
        private final String modelName;
        private final String systemPrompt;

        ChatSettings(ShareApiConfig config, String modelName, String systemPrompt) {
            this.config = config;
            this.modelName = modelName;
            this.systemPrompt = systemPrompt;
        }

        /** The service's API key, encrypted under the key in use; empty when none was entered. */
        public SecretHolder getSecret() {
            return config.getApiKey().withSecret(chars -> new SecretHolder(chars, false));
        }

        public String getModelName() {
            return modelName;
        }

        /** Null when no system prompt is set. */
        public String getSystemPrompt() {
            return systemPrompt;
        }
    }
}
