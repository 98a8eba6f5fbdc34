package t3.utils.typescript;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyArray;

/**
 * One GraalJS context holding the TypeScript compiler and a language service over the scripts
 * added to it. The compiler comes from the TypeScript webjar on the class path; its source is
 * parsed once into an engine all contexts share, so later contexts start much faster than the
 * first. A context is used by one thread at a time, hence the synchronized calls.
 */
class JsEngine
{
    private static final String WEBJAR_PROPERTIES = "META-INF/maven/org.webjars.npm/typescript/pom.properties";
    private static final String SERVICE_SCRIPT = "t3/utils/typescript/service.js";

    private static Engine sharedEngine;
    private static Source compilerSource;
    private static Source serviceSource;

    /** The context, reached by sessions that interrupt a long call. */
    final Graal graal;
    private final Value service;

    private JsEngine(Graal graal, Value service)
    {
        this.graal = graal;
        this.service = service;
    }

    /**
     * Reads the compiler and the service script and creates the shared engine, once. The first
     * call takes the time; later calls return at once.
     */
    static synchronized void load() throws JsEngineException
    {
        if (sharedEngine != null) return;
        ClassLoader loader = JsEngine.class.getClassLoader();
        try
        {
            Properties webjar = new Properties();
            try (InputStream in = loader.getResourceAsStream(WEBJAR_PROPERTIES))
            {
                if (in == null) throw new IOException("The TypeScript webjar is not on the class path");
                webjar.load(in);
            }
            URL compiler = loader.getResource("META-INF/resources/webjars/typescript/" + webjar.getProperty("version") + "/lib/typescript.js");
            URL service = loader.getResource(SERVICE_SCRIPT);
            if (compiler == null || service == null) throw new IOException("TypeScript compiler or " + SERVICE_SCRIPT + " missing");
            compilerSource = Source.newBuilder("js", compiler).build();
            serviceSource = Source.newBuilder("js", service).build();
            sharedEngine = Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build();
        }
        catch (IOException | RuntimeException e)
        {
            throw new JsEngineException("Unable to load the TypeScript compiler", e);
        }
    }

    /** Closes the shared engine; contexts made from it afterwards need a new load. */
    static synchronized void unload()
    {
        if (sharedEngine != null)
        {
            sharedEngine.close(true);
            sharedEngine = null;
        }
    }

    static JsEngine create() throws JsEngineException
    {
        load();
        Context context;
        synchronized (JsEngine.class)
        {
            context = Context.newBuilder("js").engine(sharedEngine).build();
        }
        try
        {
            context.eval(compilerSource);
            return new JsEngine(new Graal(context), context.eval(serviceSource));
        }
        catch (PolyglotException e)
        {
            context.close(true);
            throw new JsEngineException("Unable to start the TypeScript language service", e);
        }
    }

    private synchronized Value call(String function, Object... args) throws JsEngineException
    {
        try
        {
            return service.getMember(function).execute(args);
        }
        catch (PolyglotException | IllegalStateException e)
        {
            if (e instanceof PolyglotException && ((PolyglotException) e).isCancelled())
                throw new JsRuntimeException("TypeScript call " + function + " was interrupted", e);
            throw new JsEngineException("TypeScript call " + function + " failed", e);
        }
    }

    void addScript(String name, String text) throws JsEngineException
    {
        call("addScript", name, text);
    }

    void updateScript(String name, String text) throws JsEngineException
    {
        call("updateScript", name, text);
    }

    /**
     * An engine serves the one script of its session, so removing it also closes the context and
     * frees the compiler it holds; later calls fail with a JsEngineException.
     */
    void removeScript(String name) throws JsEngineException
    {
        call("removeScript", name);
        graal.context.close(true);
    }

    synchronized List getFileNames() throws JsEngineException
    {
        Value names = call("getFileNames");
        List result = new ArrayList();
        for (long i = 0; i < names.getArraySize(); i++) result.add(names.getArrayElement(i).asString());
        return result;
    }

    List getSyntaxErrors(String name) throws JsEngineException
    {
        return messages(call("getSyntaxErrors", name));
    }

    List getSemanticErrors(String name) throws JsEngineException
    {
        return messages(call("getSemanticErrors", name));
    }

    /** Each diagnostic as "Error at 12: text", its severity named as MessageSeverity names it. */
    private synchronized List messages(Value diagnostics)
    {
        List result = new ArrayList();
        for (long i = 0; i < diagnostics.getArraySize(); i++)
        {
            Value d = diagnostics.getArrayElement(i);
            MessageSeverity severity = MessageSeverity.fromText(d.getMember("category").asString());
            result.add(severity.getText() + " at " + d.getMember("start").asInt() + ": " + d.getMember("message").asString());
        }
        return result;
    }

    synchronized CompletionInfo getCompletionInfo(String name, int position) throws JsEngineException
    {
        Value info = call("getCompletionInfo", name, position);
        if (info.isNull()) return null;
        Value entries = info.getMember("entries");
        List list = new ArrayList();
        for (long i = 0; i < entries.getArraySize(); i++)
        {
            Value e = entries.getArrayElement(i);
            list.add(new CompletionEntry(e.getMember("name").asString(), e.getMember("kind").asString(),
                    e.getMember("kindModifiers").asString()));
        }
        return new CompletionInfo(info.getMember("isGlobalCompletion").asBoolean(),
                info.getMember("isMemberCompletion").asBoolean(),
                info.getMember("isNewIdentifierLocation").asBoolean(), list);
    }

    /** The details of the named entries proposed at position, by name. */
    synchronized Map getReferences(String name, int position, List names) throws JsEngineException
    {
        Value details = call("getDetails", name, position, ProxyArray.fromList(names));
        Map result = new HashMap();
        for (String entry : details.getMemberKeys())
        {
            Value d = details.getMember(entry);
            result.put(entry, new CompletionDetails(parts(d.getMember("displayParts")), parts(d.getMember("documentation"))));
        }
        return result;
    }

    private static DisplayPart[] parts(Value list)
    {
        DisplayPart[] result = new DisplayPart[(int) list.getArraySize()];
        for (int i = 0; i < result.length; i++)
        {
            Value p = list.getArrayElement(i);
            result[i] = new DisplayPart(p.getMember("text").asString(), p.getMember("kind").asString());
        }
        return result;
    }

    /**
     * Line and column of a position in the script; lines are counted from firstLine, the number
     * the caller gives the script's first line.
     */
    synchronized Pair getLineAndColumn(String name, int firstLine, int position) throws JsEngineException
    {
        Value lc = call("getLineAndCharacter", name, position);
        return new Pair<>(firstLine + lc.getArrayElement(0).asInt(), lc.getArrayElement(1).asInt());
    }

    /** The script formatted by TypeScript's formatter and the offset moved with the text. */
    synchronized Pair<String, Integer> format(String name, int offset) throws JsEngineException
    {
        Value result = call("format", name, offset);
        return new Pair<>(result.getArrayElement(0).asString(), result.getArrayElement(1).asInt());
    }

    /** The context behind an engine, which another thread may interrupt during a long call. */
    static class Graal
    {
        private final Context context;

        Graal(Context context)
        {
            this.context = context;
        }

        void interrupt() throws TimeoutException
        {
            context.interrupt(Duration.ofSeconds(5));
        }
    }
}
