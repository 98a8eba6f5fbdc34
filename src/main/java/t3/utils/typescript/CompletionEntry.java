package t3.utils.typescript;

/**
 * One name TypeScript proposes at a position, with its kind ("method", "function", "property"...)
 * and the modifiers such as "declare".
 */
public class CompletionEntry
{
    private final String name;
    private final String kind;
    private final String kindModifiers;

    public CompletionEntry(String name, String kind, String kindModifiers)
    {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
    }

    public String getName()
    {
        return name;
    }

    public String getKind()
    {
        return kind;
    }

    public String getKindModifiers()
    {
        return kindModifiers;
    }

    @Override
    public String toString()
    {
        return name + " (" + kind + ")";
    }
}
