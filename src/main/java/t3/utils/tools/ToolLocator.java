package t3.utils.tools;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import db.tools.MongoDump;
import t3.utils.executable.ToolLocation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.properties.AppSettings;

/**
 * Finds the mongodump executable an export of a connection runs: the one set in the preferences,
 * else the bundled one, else the one on the path. When none can be used the user is told why,
 * once, over the given shell.
 */
public class ToolLocator {

    static final String MONGODUMP = "mongodump";

    private final AppSettings settings;

    public ToolLocator(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Looks up mongodump for the connection of an export.
     *
     * @param connection the saved connection the export reads, named in the message
     * @return the tool found, giving null when there is none
     */
    public Supplier<MongoDump> find(Shell shell, Object connection) {
        ToolLocation location = settings.getToolLocation(MONGODUMP);
        if (location == null) {
            location = t3.utils.executable.ToolLocator.resolve(MONGODUMP);
        }
        try {
            MongoDump dump = MongoDump.create(location.resolveExecutable(), location.getVersionString());
            return () -> dump;
        } catch (Exception e) {
            Logger.warn(e, "No usable mongodump for {0}", connection);
            MessageDialogs.showError(shell, "mongodump not found",
                    "The export of " + connection + " needs the mongodump executable. Set its location in the preferences.",
                    e);
            return () -> null;
        }
    }
}
