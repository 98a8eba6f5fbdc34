package t3.eldanex.gui.gridfs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;

import app.utils.connman.Connection2;
import t3.utils.BinaryTypeNames;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.tabs.BaseTab;

/**
 * Tab listing the files of a GridFS bucket (name, size, upload date, metadata) with the file
 * actions: add a local file, save a file to disk, rename and delete. The title names the database
 * and the subtitle the bucket; loadData reads the file list off the UI thread.
 */
public class GridFsTab extends BaseTab implements DocumentValueView {

    private String databaseName;
    private String bucketName;
    private Table table;
    private Label statusLabel;
    private boolean initialized;

    protected GridFsTab(Composite parent, Connection2 connection, String databaseName, String bucketName) {
        super(parent, SWT.NONE, connection);
        this.databaseName = databaseName;
        this.bucketName = bucketName;
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addTool(toolBar, "Refresh", this::loadData);
        addTool(toolBar, "Add File...", this::addFile);
        addTool(toolBar, "Save File...", this::saveFile);
        addTool(toolBar, "Rename...", this::renameFile);
        addTool(toolBar, "Delete", this::removeFile);

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        String[] names = { "File", "Size", "Uploaded", "Metadata" };
        int[] widths = { 240, 90, 180, 320 };
        for (int i = 0; i < names.length; i++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(names[i]);
            column.setWidth(widths[i]);
        }
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private static void addTool(ToolBar toolBar, String text, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Marks the tab ready; the actions queued for its first showing run. */
    public void initialize() {
        initialized = true;
        runPendingActions();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /** The database of the bucket. */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        databaseName = title;
    }

    /** The bucket's name. */
    public void setSubtitle(String subtitle) {
        bucketName = subtitle;
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    @Override
    public String getCollection() {
        return bucketName;
    }

    private GridFSBucket bucket() {
        return GridFSBuckets.create(getConnection().getDatabase(databaseName), bucketName);
    }

    /** Reads the file list of the bucket again. */
    public void loadData() {
        statusLabel.setText("Reading files...");
        runInBackground("Reading the files of " + bucketName, () -> bucket().find().into(new ArrayList<>()),
                this::showFiles);
    }

    private void showFiles(List<GridFSFile> files) {
        table.removeAll();
        for (GridFSFile file : files) {
            TableItem item = new TableItem(table, SWT.NONE);
            Document metadata = file.getMetadata();
            item.setText(new String[] { file.getFilename(), BinaryTypeNames.formatSize(file.getLength()),
                    String.valueOf(file.getUploadDate()), metadata == null ? "" : metadata.toJson() });
            item.setData(file);
        }
        statusLabel.setText(files.size() + (files.size() == 1 ? " file" : " files"));
    }

    private List<GridFSFile> selectedFiles() {
        List<GridFSFile> files = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            files.add((GridFSFile) item.getData());
        }
        return files;
    }

    /** Uploads a local file into the bucket under its file name. */
    @Override
    public void addFile() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText("Add File to " + bucketName);
        String path = dialog.open();
        if (path == null) {
            return;
        }
        String name = Paths.get(path).getFileName().toString();
        runInBackground("Uploading " + name, () -> {
            try (InputStream in = new FileInputStream(path)) {
                return bucket().uploadFromStream(name, in, new GridFSUploadOptions());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path + ": " + e.getMessage(), e);
            }
        }, id -> loadData());
    }

    /** Downloads the selected file to a place the user picks. */
    @Override
    public void saveFile() {
        List<GridFSFile> files = selectedFiles();
        if (files.size() != 1) {
            return;
        }
        GridFSFile file = files.get(0);
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText("Save File");
        dialog.setFileName(file.getFilename());
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path == null) {
            return;
        }
        runInBackground("Saving " + file.getFilename(), () -> {
            try (OutputStream out = new FileOutputStream(path)) {
                bucket().downloadToStream(file.getId(), out);
                return path;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + path + ": " + e.getMessage(), e);
            }
        }, saved -> statusLabel.setText("Saved " + saved));
    }

    /** Gives the selected file a new name. */
    @Override
    public void renameFile() {
        List<GridFSFile> files = selectedFiles();
        if (files.size() != 1) {
            return;
        }
        GridFSFile file = files.get(0);
        InputDialog dialog = new InputDialog(getShell(), "Rename File", "New name:", file.getFilename(),
                text -> text.isBlank() ? "The name must not be empty." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String name = dialog.getValue();
        runInBackground("Renaming " + file.getFilename(), () -> {
            bucket().rename(file.getId(), name);
            return name;
        }, renamed -> loadData());
    }

    /** Deletes the selected files (their chunks with them) after the user confirms. */
    @Override
    public void removeFile() {
        List<GridFSFile> files = selectedFiles();
        if (files.isEmpty()) {
            return;
        }
        String message = files.size() == 1 ? "Delete file \"" + files.get(0).getFilename() + "\"?"
                : "Delete " + files.size() + " files?";
        if (!MessageDialogs.confirm(getShell(), "Delete File", message)) {
            return;
        }
        runInBackground("Deleting files", () -> {
            GridFSBucket bucket = bucket();
            for (GridFSFile file : files) {
                BsonValue id = file.getId();
                bucket.delete(id);
            }
            return files.size();
        }, deleted -> loadData());
    }

    /** Opens the selected file with the program the desktop has for it, from a temporary copy. */
    @Override
    public void viewFile() {
        List<GridFSFile> files = selectedFiles();
        if (files.size() != 1) {
            return;
        }
        GridFSFile file = files.get(0);
        runInBackground("Opening " + file.getFilename(), () -> {
            try {
                String name = Paths.get(file.getFilename()).getFileName().toString();
                java.io.File copy = Files.createTempDirectory("gridfs").resolve(name).toFile();
                copy.deleteOnExit();
                try (OutputStream out = new FileOutputStream(copy)) {
                    bucket().downloadToStream(file.getId(), out);
                }
                return copy.getAbsolutePath();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write a copy of " + file.getFilename() + ": " + e.getMessage(), e);
            }
        }, path -> {
            if (!Program.launch(path)) {
                MessageDialogs.showInfo(getShell(), "View File", "No program is set up to open " + path);
            }
        });
    }

    /** Replaces the metadata document of the selected file. */
    @Override
    public void editMetadata() {
        List<GridFSFile> files = selectedFiles();
        if (files.size() != 1) {
            return;
        }
        GridFSFile file = files.get(0);
        String current = file.getMetadata() == null ? "{}" : file.getMetadata().toJson();
        InputDialog dialog = new InputDialog(getShell(), "Edit Metadata", "Metadata of " + file.getFilename() + " (JSON):",
                current, text -> {
                    try {
                        Document.parse(text);
                        return null;
                    } catch (RuntimeException e) {
                        return "Not a JSON document: " + e.getMessage();
                    }
                });
        if (dialog.open() != Window.OK) {
            return;
        }
        Document metadata = Document.parse(dialog.getValue());
        runInBackground("Saving the metadata of " + file.getFilename(), () -> getConnection().getDatabase(databaseName)
                .getCollection(bucketName + ".files")
                .updateOne(new Document("_id", file.getId()), new Document("$set", new Document("metadata", metadata))),
                updated -> loadData());
    }

    @Override
    public void copyValue() {
        List<String> names = new ArrayList<>();
        selectedFiles().forEach(file -> names.add(file.getFilename()));
        if (!names.isEmpty()) {
            Clipboard clipboard = new Clipboard(getDisplay());
            clipboard.setContents(new Object[] { String.join("\n", names) }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
        }
    }

    /** One selected file can be viewed, renamed, edited and saved; any selection removed. */
    @Override
    public GridFsFileState getFileState() {
        GridFsFileState state = new GridFsFileState();
        int selected = table.getSelectionCount();
        state.canAddFile = true;
        state.canViewFile = selected == 1;
        state.canRenameFile = selected == 1;
        state.canEditMetadata = selected == 1;
        state.canSaveFile = selected == 1;
        state.canRemoveFile = selected > 0;
        return state;
    }

    /**
     * Runs the work off the UI thread and hands its result to the UI thread; a failure is logged
     * and shown.
     */
    private <T> void runInBackground(String what, java.util.function.Supplier<T> work,
            java.util.function.Consumer<T> onDone) {
        final Display display = getDisplay();
        Thread thread = new Thread(() -> {
            try {
                T result = work.get();
                display.asyncExec(() -> {
                    if (!isDisposed()) {
                        onDone.accept(result);
                    }
                });
            } catch (RuntimeException e) {
                Logger.error(e, what + " failed");
                display.asyncExec(() -> {
                    if (!isDisposed()) {
                        statusLabel.setText("");
                        MessageDialogs.showError(getShell(), "GridFS", what + " failed", e);
                    }
                });
            }
        }, what);
        thread.setDaemon(true);
        thread.start();
    }
}
