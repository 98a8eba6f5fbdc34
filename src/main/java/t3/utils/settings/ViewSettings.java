package t3.utils.settings;

import t3.utils.ad.enums.ViewType;
import t3.utils.properties.AppSettings;

/**
 * The display settings a document view starts with, read from the application's settings each
 * time, so a view created after a preferences change shows the new values.
 */
public class ViewSettings {
    private final AppSettings settings;

    public ViewSettings(AppSettings settings) {
        this.settings = settings;
    }

    public int getPageSize() {
        return settings.getPageSize();
    }

    public ViewType getResultsViewMode() {
        return settings.getResultsViewMode();
    }

    public boolean isExpandEmbeddedFields() {
        return settings.isExpandEmbeddedFields();
    }

    public boolean isAlphabeticalKeyOrder() {
        return settings.isAlphabeticalKeyOrder();
    }
}
