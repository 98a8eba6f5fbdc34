package t3.eldanex.gui.q;

import java.util.ArrayList;
import java.util.List;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;

/**
 * A data masking run as the window hands it to the controller: the context naming the connection
 * and the units to run on it.
 */
public class MaskingOptions {

    private final DataMaskingContext context;

    private final List<DataMaskingUnit> units;

    public MaskingOptions(DataMaskingContext context, List<DataMaskingUnit> units) {
        this.context = context;
        this.units = new ArrayList<>(units);
    }

    public DataMaskingContext getContext() {
        return context;
    }

    public List<DataMaskingUnit> getUnits() {
        return new ArrayList<>(units);
    }
}
