package t3.utils.storage.memory.impl;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks on the names under which values are kept in memory (collection names in the AI helper's
 * prompts).
 */
public final class InMemoryStorage {

    private InMemoryStorage() {
    }

    /** True for null, empty or whitespace-only names, which are never stored under. */
    public static boolean isBlank(String name) {
        return StringUtils.isBlank(name);
    }
}
