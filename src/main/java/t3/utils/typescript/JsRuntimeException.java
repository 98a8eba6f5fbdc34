/*
 * JsEngineException subtype that carries a message and the underlying cause.
 */
package t3.utils.typescript;

public class JsRuntimeException extends JsEngineException
{
    public JsRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
