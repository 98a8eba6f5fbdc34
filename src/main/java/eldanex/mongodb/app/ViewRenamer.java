package eldanex.mongodb.app;

import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.utils.connman.MongoConnection;
import app.utils.uuid.async.AbstractTask;
import app.utils.uuid.async.AsyncTask;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.Identifiers;
import t3.utils.tree.ViewNode;

/**
 * Renames a view. MongoDB cannot rename a view in place, so the view is created again under the
 * new name from the same source and pipeline, and only then is the old one dropped; if the create
 * fails the old view is still there.
 */
final class ViewRenamer {

    private ViewRenamer() {
    }

    static void renameView(AppWindow appWindow, ViewNode view) {
        if (view == null) {
            return;
        }
        final MongoConnection connection = view.getConnection();
        if (connection == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }
        final String databaseName = view.getDatabaseName();
        final String oldName = view.getName();
        String newName = oldName;
        while (true) {
            InputDialog dlg = new InputDialog(AppWindow.getShell(), "Rename View",
                    "Rename view\n" + databaseName + "." + oldName + "\non\n" + connection.getDisplayName() + " ?",
                    newName, null);
            if (dlg.open() != Window.OK) {
                return;
            }
            newName = dlg.getValue();
            Optional<String> error = Identifiers.validateName(newName);
            if (error.isEmpty()) {
                break;
            }
            appWindow.showCollectionError(new Exception(error.get()));
        }
        if (newName.equals(oldName)) {
            return;
        }
        final String targetName = newName;
        AsyncTasks.startTask(new AsyncTask() {
            @Override
            public void execute() {
                MongoDatabase db = connection.getDatabase(databaseName);
                Document definition = db.listCollections().filter(new Document("name", oldName)).first();
                if (definition == null || !"view".equals(definition.getString("type"))) {
                    throw new IllegalStateException("View '" + oldName + "' not found in database '" + databaseName + "'");
                }
                Document options = (Document) definition.get("options");
                db.createView(targetName, options.getString("viewOn"), options.getList("pipeline", Document.class, List.of()));
                db.getCollection(oldName).drop();
            }
        }, null, new AbstractTask() {
            @Override
            public void run() {
                if (hasError()) {
                    appWindow.showCollectionError(getError());
                }
                appWindow.getTreeWrapper().refreshConnection(connection, databaseName);
            }
        });
    }
}
