package t3.eldanex.gui.ai.helper;

import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.messages.ContentBlock;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.implementation.NonAzureOpenAIClientImpl;
import com.azure.ai.openai.models.ChatChoice;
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
import t3.eldanex.gui.chat.AltChatConfig;
import t3.eldanex.gui.chat.BasicChatConfig;
import t3.eldanex.gui.chat.ChatConfig;
import t3.eldanex.gui.chat.ChatMessageBuilder;
import t3.eldanex.gui.chat.ExtendedChatConfig;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.properties.AppSettings;
import t3.utils.settings.model.AiSettings;

/**
 * Sends the AI helper's prompt to the AI service chosen in the settings and returns the text of
 * the answer. Each service's request is made from its chat configuration: OpenAI from the basic
 * one, Anthropic Claude from the alt one (both asked for the model of the settings, whole
 * answers), Azure OpenAI from the extended one (its deployment, the extra instructions as a system
 * prompt, the answer streamed). Each is reached at the address of its settings (Azure requires
 * one; OpenAI and Claude use the service's own when none is set) over HTTPS trusting the
 * certificates the program trusts (TlsSupport).
 */
public final class AiProviderClient {

    /** Claude requires a limit on the answer's length; a query fits well within it. */
    static final long MAX_ANSWER_TOKENS = 2048;

    private AiProviderClient() {
    }

    /**
     * @throws IllegalStateException when the chosen service has no key (or, for Azure, no
     *                               endpoint or deployment), or no model is set for it
     */
    public static String complete(ChatMessageBuilder prompt) {
        final AppSettings settings = AppSettings.getInstance();
        final AiSettings ai = new AiSettings(settings);
        final AiProvider provider = settings.getAiProvider();
        if (provider == AiProvider.OPENAI) {
            return completeOpenAi(new BasicChatConfig(ai), (AiProviderConfig) settings.getOpenAiSettings(), prompt);
        } else if (provider == AiProvider.CLAUDEAI) {
            return completeClaude(new AltChatConfig(ai), (AiProviderConfig) settings.getClaudeAiSettings(), prompt);
        }
        return completeAzure(new ExtendedChatConfig(ai), (AzureAiProviderConfig) settings.getAzureAiSettings(), prompt);
    }

    static String completeAzure(ChatConfig chat, AzureAiProviderConfig config, ChatMessageBuilder prompt) {
        if (StringUtils.isBlank(config.getEndpoint()) || StringUtils.isBlank(config.getDeployment())) {
            throw new IllegalStateException("Azure OpenAI needs an endpoint and a deployment in the AI settings");
        }
        final OpenAIClient client = new OpenAIClientBuilder()
                .httpClient(httpClient())
                .endpoint(config.getEndpoint())
                .credential(new AzureKeyCredential(apiKey(chat, AiProvider.AZUREAI)))
                .buildClient();
        // The extended configuration's model is the deployment checked above.
        return chatCompletion(client, chat, chat.getModelName(), prompt);
    }

    static String completeOpenAi(ChatConfig chat, AiProviderConfig config, ChatMessageBuilder prompt) {
        final OpenAIClientBuilder builder = new OpenAIClientBuilder().httpClient(httpClient())
                .credential(new KeyCredential(apiKey(chat, AiProvider.OPENAI)));
        final String baseUrl = StringUtils.removeEnd(StringUtils.trimToEmpty(config.getEndpoint()), "/");
        if (!baseUrl.isEmpty()) {
            // The client asks OpenAI's own address only; its requests are moved to the one set.
            builder.addPolicy((context, next) -> {
                final String url = context.getHttpRequest().getUrl().toString();
                context.getHttpRequest().setUrl(baseUrl + StringUtils.removeStart(url, NonAzureOpenAIClientImpl.OPEN_AI_ENDPOINT));
                return next.process();
            });
        }
        return chatCompletion(builder.buildClient(), chat, requireModel(chat, AiProvider.OPENAI), prompt);
    }

    static String completeClaude(ChatConfig chat, AiProviderConfig config, ChatMessageBuilder prompt) {
        final AnthropicOkHttpClient.Builder builder = AnthropicOkHttpClient.builder().apiKey(apiKey(chat, AiProvider.CLAUDEAI));
        if (StringUtils.isNotBlank(config.getEndpoint())) {
            builder.baseUrl(config.getEndpoint().trim());
        }
        try {
            final TrustManagerFactory trust = TlsSupport.createTrustManagerFactory();
            builder.sslSocketFactory(TlsSupport.createSslContext(trust).getSocketFactory())
                    .trustManager((X509TrustManager) trust.getTrustManagers()[0]);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot set up TLS for the AI service: " + e.getMessage(), e);
        }
        final AnthropicClient client = builder.build();
        final MessageCreateParams.Builder params = MessageCreateParams.builder()
                .model(requireModel(chat, AiProvider.CLAUDEAI))
                .maxTokens(MAX_ANSWER_TOKENS);
        if (StringUtils.isNotBlank(chat.getSystemPrompt())) {
            params.system(chat.getSystemPrompt());
        }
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

    /**
     * The chat completion of the OpenAI services: the configuration's system prompt after the
     * helper's messages, its temperature, and the answer whole or gathered from its stream.
     */
    private static String chatCompletion(OpenAIClient client, ChatConfig chat, String model, ChatMessageBuilder prompt) {
        if (StringUtils.isNotBlank(chat.getSystemPrompt())) {
            prompt.addSystemMessage(chat.getSystemPrompt());
        }
        final ChatCompletionsOptions options = new ChatCompletionsOptions((List<ChatRequestMessage>) prompt.toChatRequestMessages())
                .setTemperature(chat.getTemperature());
        if (!chat.isStreaming()) {
            return text(client.getChatCompletions(model, options), false);
        }
        final StringBuilder answer = new StringBuilder();
        client.getChatCompletionsStream(model, options).forEach(chunk -> answer.append(text(chunk, true)));
        return answer.toString();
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

    /** The first choice's text: its message, or the piece (delta) of a streamed answer. */
    private static String text(ChatCompletions completions, boolean delta) {
        if (completions.getChoices() == null || completions.getChoices().isEmpty()) {
            return "";
        }
        final ChatChoice choice = completions.getChoices().get(0);
        final var message = delta ? choice.getDelta() : choice.getMessage();
        return message == null ? "" : StringUtils.defaultString(message.getContent());
    }

    private static String apiKey(ChatConfig chat, AiProvider provider) {
        final String key = chat.getSourceContext().getPassword();
        if (key.isEmpty()) {
            throw new IllegalStateException("No API key is set for " + provider.getDisplayName());
        }
        return key;
    }

    private static String requireModel(ChatConfig chat, AiProvider provider) {
        if (StringUtils.isBlank(chat.getModelName())) {
            throw new IllegalStateException("Choose a model of " + provider.getDisplayName());
        }
        return chat.getModelName().trim();
    }
}
