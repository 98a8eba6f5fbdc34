/*
 * Supplies the alternate chat's settings. The secret comes from the alternate chat section, while
 * the model name comes from the top-level settings. It never streams and sets no system prompt or
 * temperature.
 */
package t3.eldanex.gui.chat;

import t3.utils.ai.credentials.SecretHolder;
import t3.utils.settings.model.AiSettings;

public class AltChatConfig implements ChatConfig {

    private final SecretHolder sourceContext;
    private final String modelName;


    public AltChatConfig(AiSettings settings) {

        // Only the secret is read from the alternate chat section.
        this.sourceContext = settings.getAltChatSettings().getSecret();
        this.modelName = settings.getModelName(); // same as used in basic chat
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
