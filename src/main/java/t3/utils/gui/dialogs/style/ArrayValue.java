package t3.utils.gui.dialogs.style;

import t3.utils.gui.dialogs.styles.ProfilerModel;

/**
 * The looks of the info and warning bars of the plan view; see {@link ProfilerModel}.
 */
public final class ArrayValue extends ProfilerModel {

    public static final ArrayValue INFO = new ArrayValue(ProfilerModel.INFO);
    public static final ArrayValue WARNING = new ArrayValue(ProfilerModel.WARNING);

    private ArrayValue(ProfilerModel look) {
        super(look);
    }
}
