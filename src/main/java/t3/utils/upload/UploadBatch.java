/*
 * Holds a batch's file list and its progress counters, all as public fields.
 */
package t3.utils.upload;

import java.util.List;

public class UploadBatch {

    public List files;
    public int completed;
    public int limit;
    public int failed;
    public int total;

    public void removeFilesNamed(String name) {
        // The index only advances when nothing is removed, because removal shifts the next element
        // into slot i; each element is cast to GridFsFileInfo.
        for (int i = 0; i < files.size(); ) {
            if (((GridFsFileInfo) files.get(i)).getName().equals(name)) {
                files.remove(i);
            } else {
                i++;
            }
        }
    }

    public boolean hasUnfinishedFiles() {
        return completed + failed < total;
    }
}
