/*
 * Bundles the tab, the before and after collection settings, comparison options, a history result,
 * a completion callback, a result consumer, an action id and an action type into one object. Every
 * field is final and assigned in the constructor, so the bundle is only read after it is built.
 */
package app.galtator.ui;

import java.util.function.Consumer;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.history.HistoryModel;
import app.capture.ActionType;
import app.capture.NanoTimeId;

class ListenerContext {
    public ListenerContext(
            GaltaTorTab controller,
            CollectionConfig collectionBefore,
            CollectionConfig collectionAfter,
            ComparisonConfig options,
            HistoryModel result,
            Runnable onDone,
            Consumer onResult,
            NanoTimeId action,
            ActionType mode
    ) {
        this.controller = controller;
        this.collectionBefore = collectionBefore;
        this.collectionAfter = collectionAfter;
        this.options = options;
        this.result = result;
        this.onDone = onDone;
        this.onResult = onResult;
        this.action = action;
        this.mode = mode;
    }

    final CollectionConfig collectionBefore;
    final CollectionConfig collectionAfter;
    final ComparisonConfig options;
    final HistoryModel result;
    final Runnable onDone;
    /**
     * Raw Consumer, so any value can be passed to it without a cast.
     */
    final Consumer onResult;
    final NanoTimeId action;
    final ActionType mode;
    final GaltaTorTab controller;
}
