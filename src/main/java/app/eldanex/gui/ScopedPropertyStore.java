package app.eldanex.gui;

import app.utils.connman.ViewInfo;

/**
 * One view to copy into another database, with the name it gets there (its own name, or a
 * "Copy_of_" name when the target already has one).
 */
final class ScopedPropertyStore {
    final ViewInfo source;
    final String targetName;

    ScopedPropertyStore(ViewInfo source, String targetName) {
        this.source = source;
        this.targetName = targetName;
    }
}
