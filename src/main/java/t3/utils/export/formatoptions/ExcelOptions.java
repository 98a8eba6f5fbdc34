package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The options of an Excel export: the file format and the name of the worksheet, which is the
 * collection exported (the unit keeps it in step with its source).
 */
public class ExcelOptions {

    /** The workbook formats written; toString gives the file extension. */
    public enum FileFormat {
        XLSX(".xlsx");

        private final String extension;

        FileFormat(String extension) {
            this.extension = extension;
        }

        @Override
        public String toString() {
            return extension;
        }
    }

    private FileFormat fileFormat = FileFormat.XLSX;
    private String collectionName;

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("fileFormat", fileFormat.name());
        return map;
    }

    /** Reads a map written by toMap; the collection name comes from the unit's source. */
    public static ExcelOptions fromMap(Map map) {
        ExcelOptions options = new ExcelOptions();
        if (map != null && map.get("fileFormat") != null) {
            options.fileFormat = FileFormat.valueOf((String) map.get("fileFormat"));
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExcelOptions that = (ExcelOptions) o;
        return fileFormat == that.fileFormat && Objects.equals(collectionName, that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileFormat, collectionName);
    }
}
