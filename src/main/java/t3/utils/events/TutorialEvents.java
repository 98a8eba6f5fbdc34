package t3.utils.events;

import org.pmw.tinylog.Logger;

/**
 * Events of the in-app tutorials (feature tours), reported for the tab they ran in.
 */
public enum TutorialEvents {
    AGGREGATION;

    /** Reports that this tutorial was closed in the given tab context. */
    public void getInAppTutorial(Object tabContext) {
        Logger.info("In-app tutorial {} closed in {}", name(), tabContext);
    }
}
