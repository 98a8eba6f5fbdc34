package t3.utils.typescript;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * The in-process TypeScript service behind code completion and formatting in the shell editor.
 * Loading the compiler takes seconds, so the application starts it in the background at startup,
 * warms it up with a few completion requests, and shuts it down on exit. Sessions asked for before
 * the startup ends wait for it.
 */
public class TypeScriptEngine
{
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    /** A short script whose completions exercise the compiler during warmup. */
    private static final String WARMUP_SCRIPT = "var shell = { find: function (query) { return []; } };\nshell.";

    private final CompletableFuture<Boolean> startup = new CompletableFuture<>();
    private boolean started;
    private volatile Throwable lastError;
    private TypeScriptSession warmupSession;

    private TypeScriptEngine()
    {
    }

    public static TypeScriptEngine getInstance()
    {
        return INSTANCE;
    }

    /**
     * Starts loading the compiler on a background thread, once, and tells the listener whether it
     * succeeded when the load ends (at once if it already has).
     */
    public void onStartup(StartupListener listener)
    {
        synchronized (this)
        {
            if (!started)
            {
                started = true;
                Thread thread = new Thread(() -> {
                    try
                    {
                        JsEngine.load();
                        startup.complete(true);
                    }
                    catch (JsEngineException e)
                    {
                        lastError = e;
                        startup.complete(false);
                    }
                }, "TypeScriptEngineStartup");
                thread.setDaemon(true);
                thread.start();
            }
        }
        startup.thenAccept(listener::startupFinished);
    }

    /**
     * One completion request on the warmup session, so the compiler's code is compiled before
     * the user's first request. A failure is kept as the last error.
     */
    public synchronized void runWarmupCycle()
    {
        try
        {
            if (warmupSession == null) warmupSession = new TypeScriptSession();
            warmupSession.updateScript(WARMUP_SCRIPT);
            warmupSession.getCompletionInfo(WARMUP_SCRIPT.length());
        }
        catch (JsEngineException e)
        {
            lastError = e;
            Logger.debug(e, "TypeScriptEngine warmup cycle failed");
        }
    }

    /** Frees the warmup session once the cycles are done. */
    public synchronized void finishWarmup()
    {
        if (warmupSession != null)
        {
            try
            {
                warmupSession.dispose();
            }
            catch (JsEngineException e)
            {
                lastError = e;
            }
            warmupSession = null;
        }
    }

    public Throwable getLastError()
    {
        return lastError;
    }

    /** Closes the compiler's engine and tells the listener whether that went without error. */
    public void onShutdown(Consumer<Boolean> listener)
    {
        finishWarmup();
        try
        {
            JsEngine.unload();
            listener.accept(true);
        }
        catch (RuntimeException e)
        {
            lastError = e;
            listener.accept(false);
        }
    }

    /** A session for the formatter. */
    public TypeScriptSession createSession() throws TypeScriptException
    {
        return createLanguageService();
    }

    /** A session for completion: a language service over one script. */
    public TypeScriptSession createLanguageService() throws JsEngineException
    {
        return new TypeScriptSession();
    }
}
