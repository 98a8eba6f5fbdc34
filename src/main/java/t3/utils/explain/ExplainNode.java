package t3.utils.explain;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.explain.diagram.ExplainDocumentation;
import t3.utils.explain.diagram2.ExplainItem;
import t3.utils.explain.diagram2.ExplainResultProvider;

/**
 * A plan node type with the version range it applies to and documentation read from a classpath
 * resource.
 */
public abstract class ExplainNode implements ExplainResultProvider {

    private final String displayName;
    private final long minVersion;
    private final long maxVersion;

    public ExplainNode(String type, long minVersion, long maxVersion) {
        this.displayName = type;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getMinVersion() {
        return minVersion;
    }

    public long getMaxVersion() {
        return maxVersion;
    }

    /**
     * Reads the subclass resource as UTF-8. An I/O failure is logged and yields null, so getResult
     * can return null; a missing resource makes Guava throw IllegalArgumentException instead.
     */
    public ExplainDocumentation loadDocumentation() {
        try {
            var resource = getResourcePath();
            var text = Resources.toString(Resources.getResource(resource), Charsets.UTF_8);
            var node = new ExplainDocumentation(getType(), text);
            return node;
        } catch (IOException ex) {
            Logger.error(ex);
            return null;
        }
    }

    public abstract String getType();

    protected abstract String getResourcePath();

    @Override
    public ExplainItem getResult() {
        var node = loadDocumentation();
        return node;
    }

}
