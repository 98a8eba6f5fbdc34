/*
 * Holds a prompt host plus the hint texts for the database and collection name fields; instances
 * come only from three static factories that keep the default hints, blank them, or replace them.
 */
package t3.utils.export.ui;

public class NamePromptBuilder {

    PromptHost host;
    String databaseHint = "Type the database name or drag and drop";
    String collectionHint = "Type the collection name or drag and drop";

    private NamePromptBuilder(PromptHost host) {
        this.host = host;
    }

    /**
     * Runs the one-argument constructor first, then overwrites both default hints.
     */
    private NamePromptBuilder(PromptHost host, String databaseNamePrompt, String collectionNamePrompt) {
        this(host);
        this.databaseHint = databaseNamePrompt;
        this.collectionHint = collectionNamePrompt;
    }

    public static NamePromptBuilder create(PromptHost host) {
        return new NamePromptBuilder(host);
    }

    public static NamePromptBuilder createWithoutPrompts(PromptHost host) {
        return new NamePromptBuilder(host, "", "");
    }

    public static NamePromptBuilder createWithPrompts(PromptHost host, String databaseNamePrompt, String collectionNamePrompt) {
        return new NamePromptBuilder(host, databaseNamePrompt, collectionNamePrompt);
    }
}
