/*
 * Wraps one JsEngine around a single script registered under a random UUID-based name, so every
 * update and query here targets that one file. The constructor creates the engine and adds the
 * script with empty text. updateScript replaces that text before analysis calls such as errors,
 * completion or references are made. dispose first stops any running execution, then removes the
 * script.
 */
package t3.utils.typescript;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

public class TypeScriptSession
{
    private final JsEngine engine;
    /**
     * A new random name per session, fixed for the session's lifetime and ending in ".js".
     */
    private final String scriptName = UUID.randomUUID() + ".js";

    TypeScriptSession() throws JsEngineException
    {
        engine = JsEngine.create();
        engine.addScript(scriptName, "");
    }

    public void updateScript(String newText) throws JsEngineException
    {
        engine.updateScript(scriptName, newText);
    }

    public List getFileNames() throws JsEngineException
    {
        return engine.getFileNames();
    }

    public List getSyntaxErrors() throws JsEngineException
    {
        return engine.getSyntaxErrors(scriptName);
    }

    public List getSemanticErrors() throws JsEngineException
    {
        return engine.getSemanticErrors(scriptName);
    }

    public CompletionInfo getCompletionInfo(int position) throws JsEngineException
    {
        return engine.getCompletionInfo(scriptName, position);
    }

    public Map getReferences(int position, List restrictToFiles) throws JsEngineException
    {
        return engine.getReferences(scriptName, position, restrictToFiles);
    }

    public Pair getLineAndColumn(int lineNumber, int position) throws JsEngineException
    {
        return engine.getLineAndColumn(scriptName, lineNumber, position);
    }

    /**
     * Formats the script with TypeScript's formatter and returns the new text with the offset
     * moved along. TypeScript's formatter does not break lines, so maxColumns does not shorten
     * long ones.
     */
    public Pair<String, Integer> format(int offset, int maxColumns) throws JsEngineException
    {
        return engine.format(scriptName, offset);
    }

    public void dispose() throws JsEngineException
    {
        // Interrupting first stops running execution before its script is removed.
        interruptExecution();
        engine.removeScript(scriptName);
    }

    public void interruptExecution()
    {
        // Skips when the engine or its graal field is null. Interrupt failures are logged, not
        // thrown, so dispose still goes on to remove the script.
        if (engine != null && engine.graal != null)
        {
            try
            {
                engine.graal.interrupt();
            }
            catch (Exception e)
            {
                Logger.error(e, "GraalJs execution interruption exception");
            }
        }
    }
}
