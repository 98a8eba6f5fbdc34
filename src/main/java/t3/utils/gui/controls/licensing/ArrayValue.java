package t3.utils.gui.controls.licensing;

import t3.utils.gui.dialogs.styles.ProfilerModel;

/**
 * The levels a licence message panel shows, each with its look; see {@link ProfilerModel}.
 */
public final class ArrayValue extends ProfilerModel {

    public static final ArrayValue INFO = new ArrayValue(ProfilerModel.INFO);
    public static final ArrayValue WARNING = new ArrayValue(ProfilerModel.WARNING);
    public static final ArrayValue ERROR = new ArrayValue(ProfilerModel.ERROR);

    private ArrayValue(ProfilerModel look) {
        super(look);
    }
}
