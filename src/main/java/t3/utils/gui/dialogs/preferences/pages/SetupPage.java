package t3.utils.gui.dialogs.preferences.pages;

/**
 * Pages of the preferences dialog about the user's setup.
 */
public enum SetupPage {
    PROFILE_AND_LICENSE("Profile & License");

    private final String title;

    SetupPage(String title) {
        this.title = title;
    }

    /** The page's title in the preferences dialog. */
    public String getTitle() {
        return title;
    }
}
