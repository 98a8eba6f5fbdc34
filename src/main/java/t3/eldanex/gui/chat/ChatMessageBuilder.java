/*
 * Collects user and system prompt messages in insertion order. It converts that one list either
 * into Azure OpenAI chat request messages or into Anthropic message parameters. The add methods
 * return the builder so calls can be chained, and the getters scan the list for the first match.
 */
package t3.eldanex.gui.chat;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageBuilder {

    private final List<PromptMessage> messages = new ArrayList<>();


    public ChatMessageBuilder addUserMessage(String userMessage) {
        messages.add(new PromptMessage(ChatRole.USER, userMessage));
        return this;
    }

    /**
     * Returns the content of the first user message added, or null if there is none.
     */
    public String getUserMessage() {

        for (PromptMessage message : messages) {
            if (ChatRole.USER.equals(message.getRole())) {
                return message.getContent();
            }
        }
        return null;
    }

    public ChatMessageBuilder addSystemMessage(String systemMessage) {
        messages.add(new PromptMessage(ChatRole.SYSTEM, systemMessage));
        return this;
    }

    /**
     * Unlike getUserMessage, this returns the whole first system message object rather than its
     * content, or null.
     */
    public PromptMessage getSystemMessage() {

        for (PromptMessage message : messages) {
            if (ChatRole.SYSTEM.equals(message.getRole())) {
                return message;
            }
        }
        return null;
    }


    public List toChatRequestMessages() {

        List chatRequestMessages = new ArrayList<>();

        for (PromptMessage message : messages) {
            // Both enum constants are handled, so every collected message is converted.
            switch (message.getRole()) {
                case USER ->
                        chatRequestMessages.add(new ChatRequestUserMessage(message.getContent()));
                case SYSTEM ->
                        chatRequestMessages.add(new ChatRequestSystemMessage(message.getContent()));
            }
        }
        return chatRequestMessages;
    }


    // System messages are sent with the assistant role
    public List toMessageParams() {

        // The result keeps the order in which the messages were added.
        List messageParams = new ArrayList<>();

        for (PromptMessage message : messages) {
            switch (message.getRole()) {
                case USER ->
                        messageParams.add(MessageParam.ofUser(message.getContent()));
                case SYSTEM ->
                        messageParams.add(MessageParam.ofAssistant(message.getContent()));
            }
        }
        return messageParams;
    }
}
