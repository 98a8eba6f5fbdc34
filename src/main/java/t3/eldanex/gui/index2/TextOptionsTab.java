package t3.eldanex.gui.index2;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.tree.IndexModel;

/**
 * The options of a text index: field weights, default language, the field that overrides the
 * language per document, and the text index version.
 */
public class TextOptionsTab extends IndexOptionsForm {

    private Text weightsText;
    private Text languageText;
    private Text languageOverrideText;
    private Text versionText;

    @Override
    protected void createFields(Composite parent) {
        weightsText = text(parent, "Weights:", () -> changed("weights", documentOf(weightsText)));
        languageText = text(parent, "Default language:", () -> changed("default_language", blankToNull(languageText)));
        languageOverrideText = text(parent, "Language override:", () -> changed("language_override", blankToNull(languageOverrideText)));
        versionText = text(parent, "Text index version:", () -> changed("textIndexVersion", integerOf(versionText)));
    }

    @Override
    protected void show(IndexModel model) {
        show(weightsText, model.getOption("weights"));
        show(languageText, model.getOption("default_language"));
        show(languageOverrideText, model.getOption("language_override"));
        show(versionText, model.getOption("textIndexVersion"));
    }

    private static String blankToNull(Text t) {
        String s = t.getText().trim();
        return s.isEmpty() ? null : s;
    }
}
