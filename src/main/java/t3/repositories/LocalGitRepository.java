package t3.repositories;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.explorer.nodes.ConnectionFolder;
import app.sharing.ItemType;
import t3.utils.gui.icons.IconKey;

/**
 * A folder on this computer (typically a Git working copy) whose connections are kept as files
 * under it, shown at the top of My Resources beside the local resources.
 */
public class LocalGitRepository extends ConnectionFolder {

    private final String path;

    /**
     * A null filter type shows every kind of child.
     */
    public LocalGitRepository(ItemType filterType, String name, String path) {
        super(name, filterType);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Makes sure the folder exists, then loads the children from it.
     */
    public void initialize() {
        try {
            Files.createDirectories(Path.of(path));
        } catch (IOException e) {
            Logger.error(e, "Could not create the repository folder {}", path);
        }
        refresh();
    }

    /** Resources here are files on this computer. */
    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public IconKey getIcon() {
        return IconKey.LocalFolder;
    }
}
