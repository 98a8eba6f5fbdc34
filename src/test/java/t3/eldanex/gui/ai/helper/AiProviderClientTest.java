package t3.eldanex.gui.ai.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import stubs.ai.AiProviderServer;
import t3.eldanex.gui.chat.ChatMessageBuilder;
import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.FieldInfo;
import t3.eldanex.gui.chat.SourceContext;
import t3.eldanex.gui.chat.SourceInfo;
import t3.utils.AppPaths;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.properties.AppSettings;
import t3.utils.security.secret.SecretHolder;

/**
 * The AI helper asks the service chosen in its settings (OpenAI, Claude or Azure OpenAI; the
 * stand-in on loopback) through that service's chat configuration, with the collection's context in
 * the prompt, and gets the answer back.
 */
class AiProviderClientTest {

    private static AiProviderServer server;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("ai-helper-test").toString());
        server = new AiProviderServer(0);
        // The program trusts the system's certificates; the stand-in's are made the system's here.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", AiProviderServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterAll
    static void stop() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        server.close();
    }

    @ParameterizedTest
    @EnumSource(AiProvider.class)
    void asksTheChosenServiceWithTheCollectionContext(AiProvider provider) {
        AppSettings settings = AppSettings.getInstance();
        AiProviderConfig openAi = new AiProviderConfig();
        openAi.setEndpoint(server.url() + "/v1");
        openAi.setApiKey(new SecretHolder("openai-key".toCharArray()));
        settings.setOpenAiConfig(openAi);
        AiProviderConfig claude = new AiProviderConfig();
        claude.setEndpoint(server.url());
        claude.setApiKey(new SecretHolder("claude-key".toCharArray()));
        settings.setClaudeAiConfig(claude);
        AzureAiProviderConfig azure = new AzureAiProviderConfig();
        azure.setEndpoint(server.url());
        azure.setDeployment("queries");
        azure.setApiKey(new SecretHolder("azure-key".toCharArray()));
        settings.setAzureAiConfig(azure);
        settings.setAiModel("query-model");
        settings.setActiveAiProvider(provider);

        SourceContext context = new SourceContext(List.of(new SourceInfo(
                new ConnectionInfo(UUID.randomUUID(), "localhost:27017", "shop", "orders"),
                List.of(new FieldInfo("total", "Double")))));
        ChatMessageBuilder prompt = new ChatMessageBuilder()
                .addSystemMessage("You write MongoDB queries.")
                .addUserMessage("Find all orders" + context.getPromptWithSource());

        String answer = AiProviderClient.complete(prompt);

        assertTrue(answer.contains("**Service:** " + provider.getDisplayName() + "\n"), answer);
        assertTrue(answer.contains("**Model:** " + (provider == AiProvider.AZUREAI ? "queries" : "query-model")), answer);
        assertTrue(answer.contains("db.orders.find({})"), answer);
    }

    @Test
    void aServiceWithoutKeyIsNotAsked() {
        AppSettings.getInstance().setOpenAiConfig(new AiProviderConfig());
        AppSettings.getInstance().setActiveAiProvider(AiProvider.OPENAI);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> AiProviderClient.complete(new ChatMessageBuilder().addUserMessage("x")));
        assertEquals("No API key is set for OpenAI", e.getMessage());
    }
}
