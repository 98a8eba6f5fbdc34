package t3.utils.typescript;

/**
 * A TypeScript service that could not be started or could not answer. Formatting gives up on it
 * and leaves the text as it is.
 */
public class TypeScriptException extends Exception
{
    public TypeScriptException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
