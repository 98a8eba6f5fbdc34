package t3.eldanex.gui.index2;

import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.options.CollationAlternate2;
import t3.eldanex.gui.index.options.CollationStrength2;
import t3.eldanex.gui.index.tree.IndexModel;

/**
 * The index collation. It exists only with a locale: clearing the locale removes the collation,
 * and the other settings are written only when chosen.
 */
public class CollationTab extends IndexOptionsForm {

    /** Shown label to stored value, "(not set)" to "" first, as the enums give them. */
    private static final Map<?, ?> STRENGTHS = CollationStrength2.getStrengthMapForDropDownOptions();
    private static final String[] CASE_FIRST = {"", "upper", "lower", "off"};
    private static final Map<?, ?> ALTERNATE = CollationAlternate2.getAlternateMapForDropdown();
    private static final String[] MAX_VARIABLE = {"", "punct", "space"};

    private Text localeText;
    private Combo strengthCombo;
    private Combo caseFirstCombo;
    private Combo alternateCombo;
    private Combo maxVariableCombo;
    private Button caseLevelButton;
    private Button numericButton;
    private Button backwardsButton;
    private Button normalizationButton;

    @Override
    protected void createFields(Composite parent) {
        localeText = text(parent, "Locale:", this::save);
        strengthCombo = combo(parent, "Strength:", STRENGTHS.keySet().toArray(new String[0]), this::save);
        caseFirstCombo = combo(parent, "Case first:", CASE_FIRST, this::save);
        alternateCombo = combo(parent, "Alternate:", ALTERNATE.keySet().toArray(new String[0]), this::save);
        maxVariableCombo = combo(parent, "Max variable:", MAX_VARIABLE, this::save);
        caseLevelButton = flag(parent, "Case level");
        numericButton = flag(parent, "Numeric ordering");
        backwardsButton = flag(parent, "Backwards");
        normalizationButton = flag(parent, "Normalization");
    }

    private Button flag(Composite parent, String text) {
        Button b = checkBox(parent, text, null);
        b.addListener(org.eclipse.swt.SWT.Selection, e -> save());
        return b;
    }

    /** Rebuilds the collation document from the widgets. */
    private void save() {
        if (updating) {
            return;
        }
        String locale = localeText.getText().trim();
        Document collation = null;
        if (!locale.isEmpty()) {
            collation = new Document("locale", locale);
            if (STRENGTHS.get(strengthCombo.getText()) instanceof Integer strength) {
                collation.put("strength", strength);
            }
            putText(collation, "caseFirst", caseFirstCombo);
            if (!"".equals(ALTERNATE.get(alternateCombo.getText()))) {
                collation.put("alternate", ALTERNATE.get(alternateCombo.getText()));
            }
            putText(collation, "maxVariable", maxVariableCombo);
            putFlag(collation, "caseLevel", caseLevelButton);
            putFlag(collation, "numericOrdering", numericButton);
            putFlag(collation, "backwards", backwardsButton);
            putFlag(collation, "normalization", normalizationButton);
        }
        changed("collation", collation);
    }

    private static void putText(Document collation, String key, Combo combo) {
        if (!combo.getText().isEmpty()) {
            collation.put(key, combo.getText());
        }
    }

    /** The label the value is shown under; "(not set)" for none or a value no label stands for. */
    private static String labelOf(Map<?, ?> options, Object value) {
        return options.entrySet().stream().filter(e -> String.valueOf(e.getValue()).equals(value == null ? "" : String.valueOf(value)))
                .map(e -> (String) e.getKey()).findFirst().orElse("(not set)");
    }

    private static void putFlag(Document collation, String key, Button button) {
        if (button.getSelection()) {
            collation.put(key, true);
        }
    }

    @Override
    protected void show(IndexModel model) {
        Document c = model.getOption("collation") instanceof Document d ? d : new Document();
        show(localeText, c.get("locale"));
        strengthCombo.setText(labelOf(STRENGTHS, c.get("strength")));
        caseFirstCombo.setText(c.get("caseFirst") == null ? "" : String.valueOf(c.get("caseFirst")));
        alternateCombo.setText(labelOf(ALTERNATE, c.get("alternate")));
        maxVariableCombo.setText(c.get("maxVariable") == null ? "" : String.valueOf(c.get("maxVariable")));
        select(caseLevelButton, c.get("caseLevel"));
        select(numericButton, c.get("numericOrdering"));
        select(backwardsButton, c.get("backwards"));
        select(normalizationButton, c.get("normalization"));
    }
}
