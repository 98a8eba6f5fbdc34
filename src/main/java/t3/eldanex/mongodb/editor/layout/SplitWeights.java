package t3.eldanex.mongodb.editor.layout;

import t3.utils.properties.ManagedPropertyStore;

/**
 * The weights of an editor split (editor beside its side panel) as they were last saved under
 * "intellishellWeight" and "visQueryWeight", or the defaults when none were saved or they are not
 * usable.
 */
public final class SplitWeights {

    private SplitWeights() {
    }

    public static int[] computeWeights(ManagedPropertyStore settings, int defaultFirst, int defaultSecond) {
        int first = readWeight(settings, "intellishellWeight");
        int second = readWeight(settings, "visQueryWeight");
        // Both must be positive, or the sash would hide one side.
        if (first <= 0 || second <= 0) {
            return new int[] {defaultFirst, defaultSecond};
        }
        return new int[] {first, second};
    }

    private static int readWeight(ManagedPropertyStore settings, String key) {
        String value = settings == null ? null : settings.get(key);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
