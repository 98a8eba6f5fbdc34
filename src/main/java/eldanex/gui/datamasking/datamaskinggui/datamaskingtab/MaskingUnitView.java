package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The editor of one data masking unit, as the editing commands see it.
 */
public interface MaskingUnitView extends LogRunner {

    DataMaskingUnit getModel();
}
