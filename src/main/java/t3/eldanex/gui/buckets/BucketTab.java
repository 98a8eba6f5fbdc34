package t3.eldanex.gui.buckets;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import t3.eldanex.gui.gridfs.GridFsTab;
import t3.utils.swt.tabs.AppTabItem;

/**
 * The GridFS tab of one bucket opened from the tree: it sits in its own tab item, named after the
 * database and the bucket.
 */
public class BucketTab extends GridFsTab {

    public static BucketTab create(Composite parent, AppWindow appWindow, Connection connection,
            String databaseName, String bucketName, AppTabItem tabItem) {
        // The tree's live connections are Connection3 objects, which are Connection2s.
        BucketTab tab = new BucketTab(parent, (Connection2) connection, databaseName, bucketName);
        tabItem.setText("GridFS: " + databaseName + "." + bucketName);
        tabItem.setControl(tab);
        return tab;
    }

    private BucketTab(Composite parent, Connection2 connection, String databaseName, String bucketName) {
        super(parent, connection, databaseName, bucketName);
    }
}
