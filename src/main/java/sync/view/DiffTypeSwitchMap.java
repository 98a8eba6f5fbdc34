/*
 * Maps each diff kind's ordinal to a switch case number: DIFFERING is 1, SOURCE_ONLY is 2,
 * TARGET_ONLY is 3, and every other kind is 0.
 */
package sync.view;

import app.utils.document.DiffKind;

// Case indices for switches over diff kinds.
class DiffTypeSwitchMap {
    static final int[] DIFF_KIND = new int[DiffKind.values().length];

    static {
        // A constant missing at run time raises NoSuchFieldError, which leaves its slot at 0.
        try {
            DIFF_KIND[DiffKind.DIFFERING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            DIFF_KIND[DiffKind.SOURCE_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            DIFF_KIND[DiffKind.TARGET_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
