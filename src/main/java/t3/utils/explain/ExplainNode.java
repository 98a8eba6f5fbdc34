package t3.utils.explain;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.explain.diagram2.ExplainItem;
import t3.utils.explain.diagram2.ExplainResultProvider;
import t3.utils.explain.diagram2.InfoBlock;

/**
 * A collection or index a stage reads, with the I/O operations counted on it and the bytes they
 * are estimated to have read (-1 for either when not known), and documentation read from a
 * classpath resource.
 */
public abstract class ExplainNode implements ExplainResultProvider {

    private final String displayName;
    private final long ioCount;
    private final long estimatedBytes;

    public ExplainNode(String displayName, long ioCount, long estimatedBytes) {
        this.displayName = displayName;
        this.ioCount = ioCount;
        this.estimatedBytes = estimatedBytes;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getIoCount() {
        return ioCount;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }

    /**
     * Reads the subclass resource as UTF-8. An I/O failure is logged and yields null, so getResult
     * can return null; a missing resource makes Guava throw IllegalArgumentException instead.
     */
    public InfoBlock loadDocumentation() {
        try {
            var resource = getResourcePath();
            var text = Resources.toString(Resources.getResource(resource), Charsets.UTF_8);
            var node = new InfoBlock(getType(), text);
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
