package t3.utils.connman.ai;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.preferences.panels.AiProviderPreferencesPage;
import t3.utils.properties.AppSettings;
import t3.utils.security.secret.SecretHolder;

/**
 * The AI helper settings on the preferences page: on or off, the service and model, extra
 * instructions for the prompts, and the API keys (plus endpoint and deployment for Azure).
 */
public class AiProviderSettings extends Composite {

	private final Button enabled;
	private final Combo provider;
	private final Text model;
	private final Text promptOptions;
	private final Map<AiProvider, Text> apiKeys = new EnumMap<>(AiProvider.class);
	private final Text azureEndpoint;
	private final Text azureDeployment;

	/** @param page the preferences page that saves these settings (it reads them on OK) */
	public AiProviderSettings(final Composite parent, final AiProviderPreferencesPage page) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		enabled = new Button(this, SWT.CHECK);
		enabled.setText("Enable the AI helper");
		enabled.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(this, SWT.NONE).setText("Service:");
		provider = new Combo(this, SWT.READ_ONLY);
		for (AiProvider p : AiProvider.values()) {
			provider.add(p.getDisplayName());
		}
		provider.addListener(SWT.Selection, e -> updateFields());
		model = text("Model:", SWT.BORDER);
		promptOptions = text("Extra instructions:", SWT.BORDER);
		apiKeys.put(AiProvider.OPENAI, text("OpenAI API key:", SWT.BORDER | SWT.PASSWORD));
		apiKeys.put(AiProvider.CLAUDEAI, text("Claude API key:", SWT.BORDER | SWT.PASSWORD));
		apiKeys.put(AiProvider.AZUREAI, text("Azure API key:", SWT.BORDER | SWT.PASSWORD));
		azureEndpoint = text("Azure endpoint:", SWT.BORDER);
		azureDeployment = text("Azure deployment:", SWT.BORDER);
		reloadSettings();
	}

	private Text text(final String label, final int style) {
		new Label(this, SWT.NONE).setText(label);
		final Text t = new Text(this, style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	private void updateFields() {
		final boolean azure = getActiveProvider() == AiProvider.AZUREAI;
		azureEndpoint.setEnabled(azure);
		azureDeployment.setEnabled(azure);
	}

	/** Shows the stored settings. */
	public void reloadSettings() {
		final AppSettings settings = AppSettings.getInstance();
		enabled.setSelection(settings.isAiHelperEnabled());
		provider.select(settings.getAiProvider().ordinal());
		showKey(AiProvider.OPENAI, settings.getOpenAiSettings());
		showKey(AiProvider.CLAUDEAI, settings.getClaudeAiSettings());
		showKey(AiProvider.AZUREAI, settings.getAzureAiSettings());
		final AzureAiProviderConfig azure = (AzureAiProviderConfig) settings.getAzureAiSettings();
		azureEndpoint.setText(azure.getEndpoint());
		azureDeployment.setText(azure.getDeployment());
		final boolean isAzure = getActiveProvider() == AiProvider.AZUREAI;
		azureEndpoint.setEnabled(isAzure);
		azureDeployment.setEnabled(isAzure);
	}

	private void showKey(final AiProvider p, final ShareApiConfig config) {
		config.getApiKey().withSecret(chars -> {
			apiKeys.get(p).setTextChars(chars == null ? new char[0] : chars);
			return null;
		});
	}

	public AiProvider getActiveProvider() {
		return AiProvider.values()[Math.max(0, provider.getSelectionIndex())];
	}

	public boolean isAiEnabled() {
		return enabled.getSelection();
	}

	public String getModel() {
		return model.getText().trim();
	}

	/** The extra instructions added to every prompt. */
	public String getPromptOptions() {
		return promptOptions.getText().trim();
	}

	public SecretHolder getApiKey(final AiProvider p) {
		return new SecretHolder(apiKeys.get(p).getTextChars());
	}

	public String getAzureEndpoint() {
		return azureEndpoint.getText();
	}

	public String getAzureDeployment() {
		return azureDeployment.getText();
	}
}
