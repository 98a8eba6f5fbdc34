/*
 * Supplies the basic chat's settings, taking the secret from the basic chat section and the model
 * name from the top-level settings, with no system prompt, no temperature and no streaming.
 */
package t3.eldanex.gui.chat;

import t3.utils.ai.credentials.SecretHolder;
import t3.utils.settings.model.AiSettings;

public class BasicChatConfig implements ChatConfig {

    private final SecretHolder sourceContext;
    private final String modelName;

    public BasicChatConfig(AiSettings settings) {

        this.sourceContext = settings.getBasicChatSettings().getSecret();
        this.modelName = settings.getModelName();
    }

    @Override
    public SecretHolder getSourceContext() {
        return sourceContext;
    }

    @Override
    public String getModelName() {
        return modelName;
    }

    @Override
    public String getSystemPrompt() {
        // Null means no system prompt is set for this variant.
        return null;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Double getTemperature() {
        return null;
    }
}
