/*
 * Settings each chat variant provides: secret, model, system prompt, streaming flag and
 * temperature.
 */
package t3.eldanex.gui.chat;

import t3.utils.ai.credentials.SecretHolder;

public interface ChatConfig {

    SecretHolder getSourceContext();

    String getModelName();

    String getSystemPrompt();

    boolean isStreaming();

    Double getTemperature();

}
