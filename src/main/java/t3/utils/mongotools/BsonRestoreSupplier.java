package t3.utils.mongotools;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import db.tools.MongoRestorer;
import db.tools.ToolResolver;
import t3.utils.executable.ToolLocator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.properties.AppSettings;

/**
 * Finds the mongorestore a BSON import runs: in the tools folder of the run when it names one,
 * else where the settings point (configured location, bundled tool, PATH).
 */
public class BsonRestoreSupplier {

    private final Path binaryDir;

    public BsonRestoreSupplier(Path binaryDir) {
        this.binaryDir = binaryDir;
    }

    /** Where the MongoDB tools are looked up for a run whose tools folder is binaryDir (null: settings). */
    public static ToolResolver resolverFor(Path binaryDir) {
        if (binaryDir == null) {
            return AppSettings.getResolver();
        }
        return name -> ToolLocator.createUserSpecified(name, binaryDir.resolve(name).toString());
    }

    /**
     * The restorer for the connection; the supplier gives null when no usable mongorestore is
     * found, after telling the user why.
     */
    public Supplier<MongoRestorer> create(Shell shell, Connection3 connection) {
        return () -> {
            try {
                return MongoRestorer.fromConnection(connection, resolverFor(binaryDir));
            } catch (Exception e) {
                Logger.warn(e, "mongorestore not available");
                if (shell != null && !shell.isDisposed()) {
                    shell.getDisplay().asyncExec(() -> MessageDialogs.showError(shell, "BSON Import",
                            "mongorestore could not be found: " + e.getMessage()));
                }
                return null;
            }
        };
    }
}
