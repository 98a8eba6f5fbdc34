package t3.eldanex.gui.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file options of an export chosen in the export wizard, in two groups: the primary options
 * (of the file format) and the secondary ones (of the output). Each maps an option's key to its
 * value.
 */
public class FetchOptions {

    private Map<String, Object> primaryOptions = new LinkedHashMap<>();
    private Map<String, Object> secondaryOptions = new LinkedHashMap<>();

    public Map<String, Object> getPrimaryOptions() {
        return primaryOptions;
    }

    public void setPrimaryOptions(Map<String, Object> primaryOptions) {
        this.primaryOptions = primaryOptions;
    }

    public Map<String, Object> getSecondaryOptions() {
        return secondaryOptions;
    }

    public void setSecondaryOptions(Map<String, Object> secondaryOptions) {
        this.secondaryOptions = secondaryOptions;
    }
}
