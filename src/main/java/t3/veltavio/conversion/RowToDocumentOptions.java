package t3.veltavio.conversion;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.ArrayDetectionMode;
import t3.utils.export.tabletree.OnErrorMode;
import t3.utils.export.tabletree.ShareApiConfig;

/**
 * How the rows of a SQL import become documents: what a SQL NULL becomes, whether dotted column
 * names with numeric parts make arrays, what happens to a value that cannot be converted, and
 * whether dotted names make embedded documents. Saved with the import unit.
 */
public class RowToDocumentOptions {

    private ShareApiConfig nullHandling;
    private ArrayDetectionMode arrayHandling = ArrayDetectionMode.DO_NOT_DETECT;
    private OnErrorMode errorHandling;
    private boolean embedDocuments = true;

    public ShareApiConfig getNullHandling() {
        return nullHandling;
    }

    public void setNullHandling(ShareApiConfig nullHandling) {
        this.nullHandling = nullHandling;
    }

    public ArrayDetectionMode getArrayHandling() {
        return arrayHandling;
    }

    public void setArrayHandling(ArrayDetectionMode arrayHandling) {
        this.arrayHandling = arrayHandling;
    }

    public OnErrorMode getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(OnErrorMode errorHandling) {
        this.errorHandling = errorHandling;
    }

    public boolean isEmbedDocuments() {
        return embedDocuments;
    }

    public void setEmbedDocuments(boolean embedDocuments) {
        this.embedDocuments = embedDocuments;
    }

    /** The options by name; unset choices are left out. */
    public Map toMap() {
        Map map = new HashMap();
        if (nullHandling != null) {
            map.put("nullHandling", nullHandling.name());
        }
        if (arrayHandling != null) {
            map.put("arrayHandling", arrayHandling.name());
        }
        if (errorHandling != null) {
            map.put("errorHandling", errorHandling.name());
        }
        map.put("embedDocuments", embedDocuments);
        return map;
    }

    /** The options toMap wrote; missing entries (or no map) keep the defaults. */
    public static RowToDocumentOptions fromMap(Map map) {
        RowToDocumentOptions options = new RowToDocumentOptions();
        if (map == null) {
            return options;
        }
        if (map.get("nullHandling") != null) {
            options.nullHandling = ShareApiConfig.valueOf((String) map.get("nullHandling"));
        }
        if (map.get("arrayHandling") != null) {
            options.arrayHandling = ArrayDetectionMode.valueOf((String) map.get("arrayHandling"));
        }
        if (map.get("errorHandling") != null) {
            options.errorHandling = OnErrorMode.valueOf((String) map.get("errorHandling"));
        }
        if (map.get("embedDocuments") != null) {
            options.embedDocuments = (Boolean) map.get("embedDocuments");
        }
        return options;
    }
}
