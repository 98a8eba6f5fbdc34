package t3.utils.typescript;

/**
 * A failure inside the JavaScript engine that runs the TypeScript service: the compiler could not
 * be loaded or a call into it threw.
 */
public class JsEngineException extends TypeScriptException
{
    public JsEngineException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
