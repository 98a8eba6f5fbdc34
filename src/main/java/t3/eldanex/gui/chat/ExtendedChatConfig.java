/*
 * Supplies the extended chat's settings. It reads the secret, the model name and the system prompt
 * from the extended chat section, whereas the basic and alternate variants use the top-level model
 * name.
 */
package t3.eldanex.gui.chat;

import t3.utils.ai.credentials.SecretHolder;
import t3.utils.settings.model.AiSettings;

public class ExtendedChatConfig implements ChatConfig {

    private final SecretHolder sourceContext;
    private final String modelName;
    private final String systemPrompt;

    public ExtendedChatConfig(AiSettings settings) {

        this.sourceContext = settings.getExtendedChatSettings().getSecret();
        this.modelName = settings.getExtendedChatSettings().getModelName();
        this.systemPrompt = settings.getExtendedChatSettings().getSystemPrompt();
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
        return systemPrompt;
    }

    @Override
    public boolean isStreaming() {
        // The only ChatConfig shown that enables streaming.
        return true;
    }

    @Override
    public Double getTemperature() {
        return null;
    }

}
