package t3.eldanex.gui.wizard;

import java.io.Serializable;

/**
 * Defines the state of a wizard. States are connected by the "nextState()" function, which is passed some data and determines which will be the next state (or
 * null if the states has ended). States can defined the corresponding page that should be shown in this state. See <code>WizardModel</code> for further
 * information.
 *
 */
public interface WizardState {
    /**
     * The method to be used to get the next state and is passed the context and the current result data. Subclasses can then decide which
     * will be the next state.
     */
    default WizardState nextState(Object context, Serializable currentResultData) {
        return null;
    }

    /**
     * Return the page to hold this state.
     */
    default PageFactory getPageFactory() {
        return null;
    }

    /**
     * If this is a final state, i.e. the wizard will be completed.
     */
    default boolean isFinalState() {
        return false;
    }
}
