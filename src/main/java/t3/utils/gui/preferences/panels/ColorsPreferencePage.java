package t3.utils.gui.preferences.panels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.utils.document.FieldType;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.gui.colorpresets.ColorTableEditor;
import t3.utils.gui.colorpresets.EditorColorable;
import t3.utils.gui.colorpresets.PresetMenuEntry;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.properties.AppSettings;
import t3.utils.swt.LayoutBuilder;

/**
 * The Colors page: the colour of each field type in the tree and the table view, and of each
 * kind of token in the JSON view, one tab each. A tab's colours can be switched off as a whole;
 * the two field-type tabs can copy each other's colours or the defaults.
 */
public class ColorsPreferencePage extends PreferencePage {

    private Map<String, ColorTableEditor> editors;
    private Map<String, Button> enabled;

    public ColorsPreferencePage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setMargins(10, 10).build());
        editors = new LinkedHashMap<>();
        enabled = new LinkedHashMap<>();
        TabFolder tabs = new TabFolder(container, SWT.TOP);
        tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        List<FieldType> types = Arrays.asList(FieldType.getSelectableTypes());
        addTab(tabs, "Tree View", AppSettings.TREE_VIEW_COLORS, types, ColorScheme.defaultFieldTypeColors(), true);
        addTab(tabs, "Table View", AppSettings.TABLE_VIEW_COLORS, types, ColorScheme.defaultFieldTypeColors(), true);
        addTab(tabs, "JSON View", AppSettings.EDITOR_COLORS, Arrays.asList(EditorColorable.values()),
                ColorScheme.defaultEditorColors(), false);
        editors.get(AppSettings.TREE_VIEW_COLORS).setPresets(presets(AppSettings.TABLE_VIEW_COLORS, "Table View"));
        editors.get(AppSettings.TABLE_VIEW_COLORS).setPresets(presets(AppSettings.TREE_VIEW_COLORS, "Tree View"));
    }

    private void addTab(TabFolder tabs, String title, String key, List<?> coloring, ColorScheme defaults, boolean copier) {
        Composite tab = new Composite(tabs, SWT.NONE);
        tab.setLayout(LayoutBuilder.create().setMargins(5, 5).build());
        ColorScheme current = AppSettings.getInstance().getColorScheme(key, defaults);
        Button use = new Button(tab, SWT.CHECK);
        use.setText("Use colors");
        use.setSelection(current.isColorsEnabled());
        ColorTableEditor editor = new ColorTableEditor(tab, new ArrayList<>(coloring), defaults, current, copier);
        editor.setEnabled(current.isColorsEnabled());
        use.addListener(SWT.Selection, e -> editor.setEnabled(use.getSelection()));
        new TableViewHolder(editor.getViewer(), use);
        TabItem item = new TabItem(tabs, SWT.NONE);
        item.setText(title);
        item.setControl(tab);
        editors.put(key, editor);
        enabled.put(key, use);
    }

    /** What a field-type tab can copy: the other tab's colours as they stand, or the defaults. */
    private List<PresetMenuEntry> presets(String otherKey, String otherTitle) {
        Supplier<ColorScheme> other = () -> scheme(otherKey);
        return List.of(new PresetMenuEntry(otherTitle, other),
                new PresetMenuEntry("Default colors", (Supplier<ColorScheme>) ColorScheme::defaultFieldTypeColors));
    }

    private ColorScheme scheme(String key) {
        return new ColorScheme(enabled.get(key).getSelection(), editors.get(key).getColors());
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
        for (String key : editors.keySet()) {
            AppSettings.getInstance().setColorScheme(key, scheme(key));
        }
    }
}
