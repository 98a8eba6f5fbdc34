package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/**
 * How a field of a compared pair matched its counterpart. The _SOURCE_SIDE and _TARGET_SIDE kinds
 * say on which tree the field stands; the colours paint a pair in the compare views.
 */
public enum DiffKind {
    IDENTICAL,
    DIFFERING,
    DIFFERING_SOURCE_SIDE,
    DIFFERING_TARGET_SIDE,
    SOURCE_ONLY,
    SOURCE_ONLY_SOURCE_SIDE,
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY,
    TARGET_ONLY_SOURCE_SIDE,
    TARGET_ONLY_TARGET_SIDE;

    /** The kinds of a field that has no counterpart on the other side. */
    public static final Set<DiffKind> ONE_SIDE_ONLY = EnumSet.of(SOURCE_ONLY, SOURCE_ONLY_SOURCE_SIDE,
            SOURCE_ONLY_TARGET_SIDE, TARGET_ONLY, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE);

    public static Color differingColour;
    public static Color sourceOnlyColour;
    public static Color targetOnlyColour;

    /**
     * Creates the three pair colours once; called when the main window or a compare tab opens, so
     * the colours exist before any compare view paints. Later calls keep the first colours.
     */
    public static synchronized void initColours() {
        if (differingColour == null)
            differingColour = new Color(255, 236, 179);
        if (sourceOnlyColour == null)
            sourceOnlyColour = new Color(200, 230, 201);
        if (targetOnlyColour == null)
            targetOnlyColour = new Color(187, 222, 251);
    }

    /**
     * The background for a field of this kind, or null for an identical one (default background).
     */
    public Color getSyncColour() {
        switch (this) {
        case DIFFERING:
        case DIFFERING_SOURCE_SIDE:
        case DIFFERING_TARGET_SIDE:
            return differingColour;
        case SOURCE_ONLY:
        case SOURCE_ONLY_SOURCE_SIDE:
        case SOURCE_ONLY_TARGET_SIDE:
            return sourceOnlyColour;
        case TARGET_ONLY:
        case TARGET_ONLY_SOURCE_SIDE:
        case TARGET_ONLY_TARGET_SIDE:
            return targetOnlyColour;
        default:
            return null;
        }
    }
}
