package t3.eldanex.gui.ai.helper;

import java.util.List;

import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.messages.ContentBlock;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import t3.eldanex.gui.aihelper.TlsSupport;
import t3.eldanex.gui.chat.ChatMessageBuilder;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.connman.ai.ShareApiConfig;
import t3.utils.properties.AppSettings;

/**
 * Sends the AI helper's prompt to the AI service chosen in the settings (OpenAI, Anthropic Claude
 * or Azure OpenAI, with the key stored for it) and returns the text of the answer. Azure OpenAI is
 * reached at the endpoint of its settings and answers with the model of its deployment; the other
 * two are asked for the given model. The OpenAI services are reached over HTTPS trusting the
 * certificates the program trusts (TlsSupport).
 */
public final class AiProviderClient {

    /** Claude requires a limit on the answer's length; a query fits well within it. */
    static final long MAX_ANSWER_TOKENS = 2048;

    private AiProviderClient() {
    }

    /**
     * @throws IllegalStateException when the chosen service has no key (or, for Azure, no
     *                               endpoint or deployment), or no model is given for it
     */
    public static String complete(ChatMessageBuilder prompt, String model) {
        final AppSettings settings = AppSettings.getInstance();
        final AiProvider provider = settings.getAiProvider();
        if (provider == AiProvider.OPENAI) {
            return completeOpenAi(apiKey(settings.getOpenAiSettings(), provider), requireModel(model, provider), prompt);
        } else if (provider == AiProvider.CLAUDEAI) {
            return completeClaude(apiKey(settings.getClaudeAiSettings(), provider), requireModel(model, provider), prompt);
        }
        return completeAzure((AzureAiProviderConfig) settings.getAzureAiSettings(), prompt);
    }

    static String completeAzure(AzureAiProviderConfig config, ChatMessageBuilder prompt) {
        if (StringUtils.isBlank(config.getEndpoint()) || StringUtils.isBlank(config.getDeployment())) {
            throw new IllegalStateException("Azure OpenAI needs an endpoint and a deployment in the AI settings");
        }
        final OpenAIClient client = new OpenAIClientBuilder()
                .httpClient(httpClient())
                .endpoint(config.getEndpoint())
                .credential(new AzureKeyCredential(apiKey(config, AiProvider.AZUREAI)))
                .buildClient();
        return firstChoice(client.getChatCompletions(config.getDeployment(), options(prompt)));
    }

    static String completeOpenAi(String key, String model, ChatMessageBuilder prompt) {
        final OpenAIClient client = new OpenAIClientBuilder().httpClient(httpClient()).credential(new KeyCredential(key)).buildClient();
        return firstChoice(client.getChatCompletions(model, options(prompt)));
    }

    static String completeClaude(String key, String model, ChatMessageBuilder prompt) {
        final AnthropicClient client = AnthropicOkHttpClient.builder().apiKey(key).build();
        final MessageCreateParams.Builder params = MessageCreateParams.builder()
                .model(model)
                .maxTokens(MAX_ANSWER_TOKENS);
        for (Object message : prompt.toMessageParams()) {
            params.addMessage((MessageParam) message);
        }
        final Message answer = client.messages().create(params.build());
        final StringBuilder text = new StringBuilder();
        for (ContentBlock block : answer.content()) {
            block.text().ifPresent(t -> text.append(t.text()));
        }
        return text.toString();
    }

    /** An HTTP client whose TLS trusts what the program trusts. */
    private static HttpClient httpClient() {
        try {
            final TrustManagerFactory trust = TlsSupport.createTrustManagerFactory();
            final SslContext ssl = SslContextBuilder.forClient().trustManager(trust).build();
            return new NettyAsyncHttpClientBuilder(reactor.netty.http.client.HttpClient.create()
                    .secure(spec -> spec.sslContext(ssl))).build();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot set up TLS for the AI service: " + e.getMessage(), e);
        }
    }

    private static ChatCompletionsOptions options(ChatMessageBuilder prompt) {
        return new ChatCompletionsOptions((List<ChatRequestMessage>) prompt.toChatRequestMessages());
    }

    private static String firstChoice(ChatCompletions completions) {
        if (completions.getChoices() == null || completions.getChoices().isEmpty()) {
            return "";
        }
        return StringUtils.defaultString(completions.getChoices().get(0).getMessage().getContent());
    }

    private static String apiKey(ShareApiConfig config, AiProvider provider) {
        if (config.getApiKey() == null || !config.getApiKey().hasValue()) {
            throw new IllegalStateException("No API key is set for " + provider.getDisplayName());
        }
        return config.getApiKey().withSecret(String::new);
    }

    private static String requireModel(String model, AiProvider provider) {
        if (StringUtils.isBlank(model)) {
            throw new IllegalStateException("Choose a model of " + provider.getDisplayName());
        }
        return model.trim();
    }
}
