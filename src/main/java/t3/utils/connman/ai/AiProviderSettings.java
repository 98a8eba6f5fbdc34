package t3.utils.connman.ai;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.aihelper.AiHelperTexts;
import t3.utils.gui.preferences.panels.AiProviderPreferencesPage;
import t3.utils.properties.AppSettings;
import t3.utils.settings.store.AiPreferencesStore;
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
	/** The base URL each service is reached at; Azure's is its resource endpoint. */
	private final Map<AiProvider, Text> endpoints = new EnumMap<>(AiProvider.class);
	private final Link keyHelp;
	private final Label dataNotice;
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
		keyHelp = new Link(this, SWT.WRAP);
		keyHelp.setLayoutData(wrapped());
		keyHelp.addListener(SWT.Selection, e -> Program.launch(e.text));
		dataNotice = new Label(this, SWT.WRAP);
		dataNotice.setLayoutData(wrapped());
		model = text("Model:", SWT.BORDER);
		promptOptions = text("Extra instructions:", SWT.BORDER);
		apiKeys.put(AiProvider.OPENAI, text("OpenAI API key:", SWT.BORDER | SWT.PASSWORD));
		apiKeys.put(AiProvider.CLAUDEAI, text("Claude API key:", SWT.BORDER | SWT.PASSWORD));
		apiKeys.put(AiProvider.AZUREAI, text("Azure API key:", SWT.BORDER | SWT.PASSWORD));
		endpoints.put(AiProvider.OPENAI, text("OpenAI base URL:", SWT.BORDER));
		endpoints.put(AiProvider.CLAUDEAI, text("Claude base URL:", SWT.BORDER));
		azureEndpoint = text("Azure endpoint:", SWT.BORDER);
		endpoints.put(AiProvider.AZUREAI, azureEndpoint);
		endpoints.get(AiProvider.OPENAI).setMessage("the service's own");
		endpoints.get(AiProvider.CLAUDEAI).setMessage("the service's own");
		azureDeployment = text("Azure deployment:", SWT.BORDER);
		reloadSettings();
	}

	private Text text(final String label, final int style) {
		final Label l = new Label(this, SWT.NONE);
		l.setText(label);
		l.setLayoutData(new GridData());
		final Text t = new Text(this, style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		t.setData(l);
		return t;
	}

	/** Shows or hides a field with its label. */
	private static void showRow(final Text text, final boolean shown) {
		for (Control c : new Control[] { text, (Control) text.getData() }) {
			c.setVisible(shown);
			((GridData) c.getLayoutData()).exclude = !shown;
		}
	}

	private static GridData wrapped() {
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 400;
		return data;
	}

	/** Shows the chosen service's fields, where its key is made and what is sent to it. */
	private void updateFields() {
		final AiProvider active = getActiveProvider();
		apiKeys.forEach((p, text) -> showRow(text, p == active));
		endpoints.forEach((p, text) -> showRow(text, p == active));
		showRow(azureDeployment, active == AiProvider.AZUREAI);
		// Azure's model is its deployment.
		showRow(model, active != AiProvider.AZUREAI);
		keyHelp.setText(active == AiProvider.OPENAI ? AiHelperTexts.openAiKeyHelp
				: active == AiProvider.CLAUDEAI ? AiHelperTexts.anthropicKeyHelp : AiHelperTexts.azureKeyHelp);
		dataNotice.setText(active == AiProvider.OPENAI ? AiHelperTexts.openAiDataNotice
				: active == AiProvider.CLAUDEAI ? AiHelperTexts.anthropicDataNotice : AiHelperTexts.azureDataNotice);
		getParent().layout(true, true);
	}

	/** Shows the stored settings. */
	public void reloadSettings() {
		final AppSettings settings = AppSettings.getInstance();
		enabled.setSelection(settings.isAiHelperEnabled());
		provider.select(settings.getAiProvider().ordinal());
		model.setText(settings.getAiModel());
		promptOptions.setText(StringUtils.defaultString(AiPreferencesStore.getInstance().getPromptOptions()));
		showKey(AiProvider.OPENAI, settings.getOpenAiSettings());
		showKey(AiProvider.CLAUDEAI, settings.getClaudeAiSettings());
		showKey(AiProvider.AZUREAI, settings.getAzureAiSettings());
		final AzureAiProviderConfig azure = (AzureAiProviderConfig) settings.getAzureAiSettings();
		showEndpoint(AiProvider.OPENAI, settings.getOpenAiSettings());
		showEndpoint(AiProvider.CLAUDEAI, settings.getClaudeAiSettings());
		showEndpoint(AiProvider.AZUREAI, azure);
		azureDeployment.setText(azure.getDeployment());
		updateFields();
	}

	private void showEndpoint(final AiProvider p, final ShareApiConfig config) {
		endpoints.get(p).setText(StringUtils.defaultString(((AiProviderConfig) config).getEndpoint()));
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

	/** The base URL entered for the service; empty for the service's own address. */
	public String getEndpoint(final AiProvider p) {
		return endpoints.get(p).getText();
	}

	public String getAzureDeployment() {
		return azureDeployment.getText();
	}
}
