package t3.eldanex.gui.index.options;

import java.util.Set;

/**
 * The languages a text index accepts as default_language: the names and codes MongoDB's text
 * search supports, and "none" for simple tokenizing without stemming.
 */
public final class ExportSink {

    private static final Set<String> LANGUAGES = Set.of(
            "danish", "da", "dutch", "nl", "english", "en", "finnish", "fi", "french", "fr", "german", "de",
            "hungarian", "hu", "italian", "it", "norwegian", "nb", "portuguese", "pt", "romanian", "ro",
            "russian", "ru", "spanish", "es", "swedish", "sv", "turkish", "tr", "none");

    private ExportSink() {
    }

    public static boolean isTextLanguage(String language) {
        return language != null && LANGUAGES.contains(language.toLowerCase());
    }

    public static String getDefaultLanguageErrorMessage() {
        return String.format("The value of \"%s\" must be a language text search supports, e.g. \"english\", \"french\", \"spanish\" or \"none\".",
                TextIndexOptionsValidator.DEFAULT_LANGUAGE_KEY);
    }
}
