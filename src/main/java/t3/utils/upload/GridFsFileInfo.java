/*
 * Holds the display details of one GridFS file: id, name, length, upload date and metadata.
 * fromGridFsFile copies these from a driver GridFSFile and converts its metadata into a
 * DocumentField. If the conversion throws, metadata stays null and the info is flagged invalid
 * with an error message rather than failing, so isMetadataInvalid must be checked before relying
 * on getMetadata.
 */
package t3.utils.upload;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.util.Date;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

public class GridFsFileInfo {

    private Object id;
    private String name;
    private long length;
    private Date uploadDate;
    private DocumentField metadata;
    private boolean metadataInvalid = false;
    /**
     * Empty unless metadata conversion failed, in which case it holds the prefixed exception
     * message.
     */
    private String metadataError = "";

    private GridFsFileInfo(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    public static GridFsFileInfo fromGridFsFile(GridFSFile file) {
        GridFsFileInfo info = new GridFsFileInfo(file.getId(), file.getFilename());
        info.setLength(file.getLength());
        info.setUploadDate(file.getUploadDate());
        // Any exception from the conversion is caught, so a file with unreadable metadata is still
        // returned with its other fields.
        try {
            info.setMetadata(DocumentConverter.toRootField(file.getMetadata()));
        } catch (Exception e) {
            info.setMetadataInvalid(true);
            info.setMetadataError("Invalid meta data value/type: " + e.getMessage());
        }
        return info;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    private void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * Never returns null: a file stored without a filename reads as an empty string.
     */
    public String getName() {
        return Strings.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public DocumentField getMetadata() {
        return metadata;
    }

    public void setMetadata(DocumentField metadata) {
        this.metadata = metadata;
    }

    public boolean isMetadataInvalid() {
        return metadataInvalid;
    }

    public void setMetadataInvalid(boolean metadataInvalid) {
        this.metadataInvalid = metadataInvalid;
    }

    private void setMetadataError(String metadataError) {
        this.metadataError = metadataError;
    }

    public String getMetadataError() {
        return metadataError;
    }
}
