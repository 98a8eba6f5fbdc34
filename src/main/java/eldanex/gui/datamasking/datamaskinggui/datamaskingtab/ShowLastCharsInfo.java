package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Settings for showing only the last characters of a text: how many stay readable.
 */
public class ShowLastCharsInfo implements DMConfigurationInfo {

    private int showLastCharsValue = MaskingDefaults.defaultLastCharsCount;

    public int getShowLastCharsValue() {
        return showLastCharsValue;
    }

    public void setShowLastCharsValue(int showLastCharsValue) {
        this.showLastCharsValue = showLastCharsValue;
    }

    @Override
    public void fromMap(Map map) {
        Object value = map.get("showLastCharsValue");
        if (value != null) {
            setShowLastCharsValue(((Number) value).intValue());
        }
    }

    @Override
    public void toMap(Map map) {
        map.put("showLastCharsValue", getShowLastCharsValue());
    }
}
