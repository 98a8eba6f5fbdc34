package t3.eldanex.gui.chat;

/**
 * One message of a prompt: who says it and what, before it is turned into a provider's request
 * message.
 */
public class PromptMessage {

    private final ChatRole role;
    private final String content;

    public PromptMessage(ChatRole role, String content) {
        this.role = role;
        this.content = content;
    }

    public ChatRole getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
