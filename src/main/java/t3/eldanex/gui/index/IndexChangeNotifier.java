/*
 * Holds one notifier shared by the index tasks for firing events such as a time-series index
 * change. The instance is created on the first getInstance call and then reused.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.sqlexport.EventNotifierBase;

public class IndexChangeNotifier extends EventNotifierBase {

    private static IndexChangeNotifier instance;

    private IndexChangeNotifier() {
    }

    public static IndexChangeNotifier getInstance() {
        if (instance == null) {
            instance = new IndexChangeNotifier();
        }
        return instance;
    }
}
