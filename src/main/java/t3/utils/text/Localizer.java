package t3.utils.text;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the fixed texts of a tab (its title) into the user's language from the bundle
 * "t3/utils/text/titles". A text the bundle does not hold has no translation, and the caller
 * keeps the original.
 */
public class Localizer {

    static final String BUNDLE = "t3.utils.text.titles";

    private final ResourceBundle bundle;

    public Localizer() {
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(BUNDLE, Locale.getDefault());
        } catch (MissingResourceException e) {
            found = null;
        }
        bundle = found;
    }

    /** The translation of the text, or null when there is none. */
    public String translate(String text) {
        if (bundle == null || text == null || !bundle.containsKey(text)) {
            return null;
        }
        return bundle.getString(text);
    }
}
