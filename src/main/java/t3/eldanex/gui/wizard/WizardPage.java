package t3.eldanex.gui.wizard;

import java.io.Serializable;

/**
 * The view shown on a wizard page, which exchanges the page data with the wizard model.
 *
 */
public interface WizardPage {
    /**
     * Returns the title to be displayed for this page.
     */
    String getTitle();

    /**
     * When a page is shown, the data for this page is passed to this method to copy the data into the user interface.
     *
     * @param pageData
     */
    void loadData(Serializable pageData);

    /**
     * Copies the user input into the passed data. This is called when the page is hidden or the next state is resolved.
     *
     * @param pageData
     */
    void saveData(Serializable pageData);
}
