package t3.utils.gui.eula;

import java.util.List;

/**
 * The licence agreement versions the program knows, and the one it ships with, which the user
 * must have accepted.
 */
public final class EulaRegistry {

    private static final EulaRegistry INSTANCE = new EulaRegistry();

    /** The agreement shipped as eula.txt with the activation pages. */
    private final EulaVersion current = new EulaVersion("2024-1");
    private final List<EulaVersion> known = List.of(current);

    private EulaRegistry() {
    }

    public static EulaRegistry getInstance() {
        return INSTANCE;
    }

    public EulaVersion getCurrentEula() {
        return current;
    }

    boolean isKnown(EulaVersion version) {
        return known.contains(version);
    }
}
