package t3.utils.gui;

/**
 * One choice of an option list: a key, the label and the description shown for it, and whether
 * choosing it accepts overwrites without asking. The base option is always offered; subclasses
 * narrow {@link #isAvailable()} to the cases where the choice applies.
 */
public class ChoiceOption {

    protected final String folderKey;
    private final String label;
    private final String description;
    private final boolean autoAcceptOverwrites;

    public ChoiceOption(String folderKey, String label, String description, boolean autoAcceptOverwrites) {
        this.folderKey = folderKey;
        this.label = label;
        this.description = description;
        this.autoAcceptOverwrites = autoAcceptOverwrites;
    }

    public boolean isAvailable() {
        return true;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAutoAcceptOverwrites() {
        return autoAcceptOverwrites;
    }
}
