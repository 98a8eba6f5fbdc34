/*
 * Holds the user-facing help and data-notice strings the AI helper shows for three providers. Each
 * key-help text embeds the provider's key page as an HTML anchor, so whatever displays it has to
 * handle that markup.
 */
package t3.eldanex.gui.aihelper;

/**
 * Interface fields are implicitly public static final, and these concatenations are constant
 * expressions, so callers get them inlined at compile time and must be recompiled after a change.
 */
public interface AiHelperTexts {
    // OpenAI texts
    String openAiKeyUrl = "https://platform.openai.com/account/api-keys";
    /**
     * The anchor uses the same URL as both link target and visible text.
     */
    String openAiKeyHelp = "To use the AI helper it is necessary to provide an OpenAI API key, which requires a pre-existing account and can be generated at this URL: "
            + "<a href=\"" + openAiKeyUrl + "\">" + openAiKeyUrl + "</a>";
    String openAiDataNotice = "Please note that the following information will be sent via HTTPS to OpenAI\u2019s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party.";

    // Azure AI hub texts
    String azureUrl = "https://portal.azure.com";
    /**
     * Unlike the other two providers, the link text here is the word "here" rather than the URL.
     */
    String azureKeyHelp = "Provide an Azure AI API key, which requires a pre-existing account and can be generated <a href=\"" + azureUrl + "\">here</a>";
    String azureDataNotice = "Please note that the following information will be sent via HTTPS to Azure AI\u2019s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to Azure AI or to any third party.";

    // Anthropic texts
    String anthropicKeyUrl = "https://console.anthropic.com/settings/keys";
    /**
     * Built the same way as openAiKeyHelp.
     */
    String anthropicKeyHelp = "To use the AI helper it is necessary to provide an Anthropic API key, which requires a pre-existing account and can be generated "
        + "at this URL: <a href=\"" + anthropicKeyUrl + "\">" + anthropicKeyUrl + "</a>";
    String anthropicDataNotice = "Please note that the following information will be sent via HTTPS to Anthropic\u2019s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to Anthropic or to any third party.";
}
