package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.RecentItemStore;

/**
 * The scripts the user has run in IntelliShell, shared by all IntelliShell tabs and kept between
 * sessions as JSON in "intellishellHistory.json" under the key "intellishellHistory". The
 * explorer's local queries folder lists them with the other local stores.
 */
public class IntelliShellHistory extends RecentItemStore {

    private static IntelliShellHistory instance;

    public static synchronized IntelliShellHistory getInstance() {
        if (instance == null) {
            instance = new IntelliShellHistory();
        }
        return instance;
    }

    private IntelliShellHistory() {
    }

    @Override
    protected String getKey() {
        return "intellishellHistory";
    }

    @Override
    protected String getFileName() {
        return "intellishellHistory.json";
    }

    /** The run scripts, read back from their maps; undated ones get timestamps in file order. */
    @Override
    protected List createItems() {
        List saved = loadSaved();
        if (saved == null) {
            return null;
        }
        List<Bookmark> items = new ArrayList<>();
        for (Object map : saved) {
            items.add(Bookmark.fromMap((Map) map));
        }
        return assignTimestamps(items);
    }
}
