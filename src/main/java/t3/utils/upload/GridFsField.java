/*
 * Maps GridFS file fields to their stored document key names; toString returns that key, and
 * isPredefinedField checks a name against all of them.
 */
package t3.utils.upload;

public enum GridFsField {
    ID("_id"),
    NAME("filename"),
    SIZE("length"),
    CHUNK_SIZE("chunkSize"),
    UPLOAD_DATE("uploadDate"),
    ALIASES("aliases"),
    METADATA("metadata");

    private String fieldName;

    GridFsField(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }

    /**
     * The match is exact and case-sensitive, and a null name matches nothing.
     */
    public static boolean isPredefinedField(String name) {
        for (GridFsField field : values()) {
            if (field.fieldName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
