/*
 * Builds a preference page for AI providers whose controls live in an AiProviderSettings
 * composite, created in createControl. On OK it reads the active provider, enabled flag, model,
 * prompt options and each provider's API key and endpoint back from that composite, and writes
 * them to AppSettings and AiPreferencesStore. OpenAI and Claude get plain AiProviderConfig
 * objects, while Azure gets its own config type that also holds a deployment. createControl must
 * run before performOk or reload, because both dereference the composite it creates.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.properties.AppSettings;
import t3.utils.settings.store.AiPreferencesStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class AiProviderPreferencesPage extends PreferencePage {

  /**
   * Assigned only in createControl and null until then; performOk and reload both read through it.
   */
  private AiProviderSettings providerSettings;

  public AiProviderPreferencesPage(Composite parent) {
    super(parent);
  }

  @Override
  protected void createControl(Composite parent) {
    container = new Composite(parent, SWT.NONE);
    container.setLayout(LayoutBuilder.builder()
        .margins(25, 0).spacing(-1, 10).build());
    container.setLayoutData(GridDataBuilder.fillBuilder()
        .grab(true, false).build());

    this.providerSettings = new AiProviderSettings(container, this);
  }

  @Override
  public void performOk() {
    // Most values go to both AppSettings and the AI store.
    AppSettings.getInstance().setActiveAiProvider(providerSettings.getActiveProvider());
    AiPreferencesStore settings= AiPreferencesStore.getInstance();
    settings.setActiveProvider(providerSettings.getActiveProvider());
    // The enabled flag and the prompt options are written only to the AI store; AppSettings gets
    // the active provider, the model and the three configs.
    settings.setAiEnabled(providerSettings.isAiEnabled());
    AppSettings.getInstance().setAiModel(providerSettings.getModel());
    settings.setModel(providerSettings.getModel());
    settings.setPromptOptions(providerSettings.getPromptOptions());

    // A new config object is built on each save, so any field besides the API key and the base
    // URL is not carried over from a previous config.
    AiProviderConfig openai= new AiProviderConfig();
    openai.setApiKey(providerSettings.getApiKey(AiProvider.OPENAI));
    openai.setEndpoint(providerSettings.getEndpoint(AiProvider.OPENAI));
    AppSettings.getInstance()
        .setOpenAiConfig(openai);
    settings.setOpenAiConfig(openai);

    AiProviderConfig claudeai= new AiProviderConfig();
    claudeai.setApiKey(providerSettings.getApiKey(AiProvider.CLAUDEAI));
    claudeai.setEndpoint(providerSettings.getEndpoint(AiProvider.CLAUDEAI));
    AppSettings.getInstance().setClaudeAiConfig(claudeai);
    settings.setClaudeAiConfig(claudeai);

    // Azure's endpoint comes from a dedicated getAzureEndpoint getter instead of
    // getEndpoint(AiProvider.AZUREAI), and this config type also carries a deployment name.
    AzureAiProviderConfig azure= new AzureAiProviderConfig();
    azure.setApiKey(providerSettings.getApiKey(AiProvider.AZUREAI));
    azure.setEndpoint(providerSettings.getAzureEndpoint());
    azure.setDeployment(providerSettings.getAzureDeployment());

    AppSettings.getInstance().setAzureAiConfig(azure);
    settings.setAzureAiConfig(azure);
  }

  public void reload() {
    // Re-reading is delegated to the settings composite, which owns all of this page's input
    // widgets.
    this.providerSettings.reloadSettings();
    // Passing (true, true) marks the composite changed and lays out all its descendants, so
    // children resized by the reload are repositioned.
    this.providerSettings.layout(true, true);
  }

  @Override
  public void refresh() {
    // The loadValues override on this page has an empty body, so this call leaves the controls as
    // they are; reload is the path that re-reads provider values.
    loadValues();
  }

  @Override
  protected void loadValues() {
  }

}
