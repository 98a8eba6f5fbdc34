/*
 * Checks a text index's options document and returns the first problem found as an error message
 * in an Optional, or an empty Optional when nothing is wrong. The checks run in a fixed order:
 * textIndexVersion, default_language, language_override and weights. Any key that is absent is
 * skipped, so an empty options list passes.
 */
package t3.eldanex.gui.index.options;

import java.util.List;
import java.util.Optional;

import app.utils.document.DocumentField2;
import app.utils.document.FieldList;

public class TextIndexOptionsValidator {

  public static final String TEXT_INDEX_VERSION_KEY = "textIndexVersion";

  public static final String DEFAULT_LANGUAGE_KEY = "default_language";

  public static final String LANGUAGE_OVERRIDE_KEY = "language_override";

  public static final String WEIGHTS_KEY = "weights";

  public static final String ENGLISH_LANGUAGE = "english";

  private TextIndexOptionsValidator() {
    // private constructor to hide public constructor since this is a utility class
  }

  /**
   * Return present(error message) if the passed in "options" FieldList is
   * INVALID.
   *
   * @param options
   * @return If options is valid, return Optional.empty();
   */
  public static Optional validate(FieldList options) {
    // A missing options list counts as valid.
    if (options == null) {
      return Optional.empty();
    }

    // textIndexVersion must be "1", "2" or "3"
    DocumentField2 textIndexVersion = options.getField(TextIndexOptionsValidator.TEXT_INDEX_VERSION_KEY);
    if (textIndexVersion != null) {
      // Only an Integer passes this check, so a Long 2 or a Double 2.0 is rejected even though the
      // number is allowed.
      if (!(textIndexVersion.getValue() instanceof Integer)) {
        return Optional.of(textIndexVersionError());
      }

      // The allowed versions are exactly 1, 2 and 3; for example 0 or 4 fail.
      int version = (int) textIndexVersion.getValue();
      if (version != 1 && version != 2 && version != 3) {
        return Optional.of(textIndexVersionError());
      }
    }

    // default_language must be a supported text language
    DocumentField2 defaultLanguage = options
        .getField(TextIndexOptionsValidator.DEFAULT_LANGUAGE_KEY);
    if (defaultLanguage != null) {
      if (!(defaultLanguage.getValue() instanceof String)) {
        // Both the type check and the language check report the same message taken from
        // ExportSink.
        return Optional.of(ExportSink.getDefaultLanguageErrorMessage());
      }

      if (!ExportSink.isTextLanguage((String) defaultLanguage.getValue())) {
        return Optional.of(ExportSink.getDefaultLanguageErrorMessage());
      }
    }

    // language_override must be a String
    DocumentField2 languageOverride = options
        .getField(TextIndexOptionsValidator.LANGUAGE_OVERRIDE_KEY);
    if (languageOverride != null) {
      // Only the type is checked; any string, including the empty one, passes.
      if (!(languageOverride.getValue() instanceof String)) {
        return Optional.of(languageOverrideError());
      }
    }

    DocumentField2 weights = options.getField(TextIndexOptionsValidator.WEIGHTS_KEY);
    // The weights must be a nested document. Each child must hold an Integer from 1 to 99999, so
    // 0, 100000 or "5" fail. An empty weights document passes.
    if (weights instanceof FieldList) {
      for (DocumentField2 weight : (List<DocumentField2>) ((FieldList) weights).getChildren()) {
        if (!(weight.getValue() instanceof Integer)) {

          return Optional.of(weightsError());
        } else {
          int weightValue = (int) weight.getValue();
          if (weightValue < 1 || weightValue > 99999) {

            return Optional.of(weightsError());

          }
        }
      }

    } else {
      // A weights field that is present but is not a document, such as a number, is an error; an
      // absent one is fine.
      if (weights != null) {
        return Optional.of(weightsError());

      }
    }

    // Otherwise, return empty
    return Optional.empty();
  }

  /**
   * The fixed message matches the rule that only 1, 2 or 3 are allowed.
   */
  static String textIndexVersionError() {
    return "The text index version provided is not valid. Expected integer values of '1', '2', or '3'.";
  }

  static String languageOverrideError() {    return String.format("Value of \"%s\" must be String.",
        TextIndexOptionsValidator.LANGUAGE_OVERRIDE_KEY);
  }

  /**
   * The text states both rules checked above: the value must be a document, and each weight must
   * be an integer from 1 to 99999.
   */
  static String weightsError() {
    return String.format(
        "Value of \"%s\" must be Document. The weight values must be integer ranging from 1 to 99,999 and denotes the significance of the field relative to the other indexed fields in terms of the score.",
        TextIndexOptionsValidator.WEIGHTS_KEY);

  }
}
