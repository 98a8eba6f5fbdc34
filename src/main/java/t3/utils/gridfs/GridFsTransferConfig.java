package t3.utils.gridfs;

import t3.utils.upload.ConflictAction;
import t3.utils.upload.UploadView;

/**
 * One GridFS upload as the controller's transfer calls pass it around: the view that shows its
 * progress, what to do when a file name is already in the bucket, and whether the user cancelled
 * it. The same object is handed to cancelUpload, so cancelling is a flag the workers read between
 * files.
 */
public class GridFsTransferConfig {

    private final UploadView view;
    private final ConflictAction conflictAction;
    private volatile boolean cancelled;

    public GridFsTransferConfig(UploadView view, ConflictAction conflictAction) {
        this.view = view;
        this.conflictAction = conflictAction;
    }

    public UploadView getView() {
        return view;
    }

    public ConflictAction getConflictAction() {
        return conflictAction;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
