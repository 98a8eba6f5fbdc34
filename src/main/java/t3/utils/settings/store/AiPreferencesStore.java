package t3.utils.settings.store;

import t3.utils.ad.settings.ExportSink;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.connman.ai.AzureAiProviderConfig;

/**
 * The AI helper preferences: whether it is on, the provider and model, prompt options and the
 * configuration of each provider.
 */
public class AiPreferencesStore {
    static final String groupKey = "aiSettings";

    private static volatile AiPreferencesStore instance;

    private final ExportSink store;

    AiPreferencesStore(ExportSink store) {
        this.store = store;
    }

    public static AiPreferencesStore getInstance() {
        if (instance == null) {
            synchronized (AiPreferencesStore.class) {
                if (instance == null) {
                    instance = new AiPreferencesStore(new ExportSink(groupKey));
                }
            }
        }
        return instance;
    }

    public void setActiveProvider(AiProvider provider) {
        store.put("activeProvider", provider);
    }

    public void setAiEnabled(boolean enabled) {
        store.put("aiEnabled", enabled);
    }

    public void setModel(String model) {
        store.put("model", model);
    }

    public void setPromptOptions(Object promptOptions) {
        store.put("promptOptions", promptOptions);
    }

    /** The extra instructions for the prompts; null when none were saved. */
    public String getPromptOptions() {
        return store.get("promptOptions", String.class);
    }

    public void setOpenAiConfig(AiProviderConfig config) {
        store.put("openAiConfig", config);
    }

    public void setClaudeAiConfig(AiProviderConfig config) {
        store.put("claudeAiConfig", config);
    }

    public void setAzureAiConfig(AzureAiProviderConfig config) {
        store.put("azureAiConfig", config);
    }
}
