package t3.utils.gui.preferences.panels;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertyStore;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A page of options about how documents are shown: check boxes and whole numbers, each bound to
 * its setting. What the user changes goes to a draft, which OK applies to the settings; a number
 * below 1 is refused, as the settings drop such sizes when they load.
 */
public abstract class ViewOptionsPage extends PreferencePage {

    private PropertyStore draft;
    private Map<Text, String> numbers;

    protected ViewOptionsPage(Composite parent) {
        super(parent);
    }

    /** The Tree View page: the key order of the tree, and the documents a page of any view holds. */
    public static ViewOptionsPage treeView(Composite parent) {
        return new ViewOptionsPage(parent) {
            @Override
            protected void addOptions(AppSettings settings) {
                addCheckbox("Sort keys alphabetically", AppSettings.ALPHABETICAL_KEY_ORDER, settings.isAlphabeticalKeyOrder());
                addNumber("Documents per page (all views):", AppSettings.PAGE_SIZE, settings.getPageSize());
            }
        };
    }

    /** The JSON View & Editors page: the completion proposals of the query and script editors. */
    public static ViewOptionsPage jsonViewAndEditors(Composite parent) {
        return new ViewOptionsPage(parent) {
            @Override
            protected void addOptions(AppSettings settings) {
                addCheckbox("Show completion proposals while typing in editors", AppSettings.AUTO_PROPOSALS,
                        settings.isAutoProposals());
            }
        };
    }

    /** Adds the page's rows; runs while the page is built. */
    protected abstract void addOptions(AppSettings settings);

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setColumns(2).setMargins(10, 10).build());
        draft = AppSettings.newDraft();
        numbers = new LinkedHashMap<>();
        addOptions(AppSettings.getInstance());
    }

    protected Button addCheckbox(String label, String key, boolean value) {
        Button box = new Button(container, SWT.CHECK);
        box.setText(label);
        box.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        box.setSelection(value);
        draft.bind(key, box);
        return box;
    }

    protected Text addNumber(String label, String key, int value) {
        new Label(container, SWT.NONE).setText(label);
        Text text = new Text(container, SWT.BORDER);
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.widthHint = WidgetUtils.scaleWidth(60);
        text.setLayoutData(data);
        text.setText(String.valueOf(value));
        draft.bind(key, text);
        numbers.put(text, label);
        return text;
    }

    @Override
    public ValidationError validate() {
        for (Map.Entry<Text, String> number : numbers.entrySet()) {
            Integer value = WidgetUtils.parseInteger(number.getKey());
            if (value == null || value < 1) {
                String name = number.getValue().replace(":", "");
                return new ValidationError("Invalid Value", name + " must be a whole number greater than 0.",
                        number.getKey()::setFocus);
            }
        }
        return null;
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
        AppSettings.getInstance().applyDraft(draft);
    }
}
