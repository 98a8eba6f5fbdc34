package t3.utils.typescript;

/**
 * The signature and documentation of one completion entry, as display parts.
 */
public class CompletionDetails
{
    private final DisplayPart[] displayParts;
    private final DisplayPart[] documentation;

    public CompletionDetails(DisplayPart[] displayParts, DisplayPart[] documentation)
    {
        this.displayParts = displayParts;
        this.documentation = documentation;
    }

    public DisplayPart[] getDisplayParts()
    {
        return displayParts;
    }

    public DisplayPart[] getDocumentation()
    {
        return documentation;
    }
}
