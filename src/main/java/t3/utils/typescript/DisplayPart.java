package t3.utils.typescript;

/**
 * One piece of a signature or of documentation text, with the kind TypeScript gives it
 * ("methodName", "parameterName", "punctuation", "text"...).
 */
public class DisplayPart
{
    private final String text;
    private final String kind;

    public DisplayPart(String text, String kind)
    {
        this.text = text;
        this.kind = kind;
    }

    public String getText()
    {
        return text;
    }

    public String getKind()
    {
        return kind;
    }
}
