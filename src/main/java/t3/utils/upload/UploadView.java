/*
 * Interface a view implements to receive upload events (start, end, file add and remove, progress,
 * batch display), with its SWT Display and Shell.
 */
package t3.utils.upload;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public interface UploadView {

    boolean isDisposed();

    Display getDisplay();

    Shell getShell();

    void refreshView();

    void showBatch(UploadBatch batch);

    void onUploadStart();

    void addFile(GridFsFileInfo file);

    void onUploadEnd();

    void removeFile(GridFsFileInfo file);

    void addFileMarked(GridFsFileInfo file, boolean marked);

    void setProgress(int progress);
}
