package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Settings for showing only the first characters of a text: how many stay readable.
 */
public class ShowFirstCharsInfo implements DMConfigurationInfo {

    private int showFirstCharsValue = MaskingDefaults.defaultCharCount;

    public int getShowFirstCharsValue() {
        return showFirstCharsValue;
    }

    public void setShowFirstCharsValue(int showFirstCharsValue) {
        this.showFirstCharsValue = showFirstCharsValue;
    }

    @Override
    public void fromMap(Map map) {
        Object value = map.get("showFirstCharsValue");
        if (value != null) {
            setShowFirstCharsValue(((Number) value).intValue());
        }
    }

    @Override
    public void toMap(Map map) {
        map.put("showFirstCharsValue", getShowFirstCharsValue());
    }
}
