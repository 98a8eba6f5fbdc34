package t3.eldanex.gui.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

/**
 * The AI helper's prompt: the same messages become Azure OpenAI request messages in their order,
 * and Anthropic message params where the system prompt goes with the assistant role.
 */
class ChatMessageBuilderTest {

    @Test
    void promptBecomesProviderMessages() {
        ChatMessageBuilder builder = new ChatMessageBuilder()
                .addSystemMessage("You write MongoDB queries.")
                .addUserMessage("Find all orders of 2024");

        assertEquals("Find all orders of 2024", builder.getUserMessage());
        assertEquals(ChatRole.SYSTEM, builder.getSystemMessage().getRole());

        List azure = builder.toChatRequestMessages();
        assertInstanceOf(ChatRequestSystemMessage.class, azure.get(0));
        assertInstanceOf(ChatRequestUserMessage.class, azure.get(1));

        List<MessageParam> anthropic = builder.toMessageParams();
        assertEquals(MessageParam.Role.ASSISTANT, anthropic.get(0).role());
        assertEquals(MessageParam.Role.USER, anthropic.get(1).role());
        assertTrue(anthropic.get(1).content().isString());
        assertEquals("Find all orders of 2024", anthropic.get(1).content().asString());
    }
}
