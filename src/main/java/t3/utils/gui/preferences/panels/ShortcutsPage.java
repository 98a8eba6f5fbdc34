package t3.utils.gui.preferences.panels;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.accel.ActionCategory;
import t3.utils.accel.ActionIds;
import t3.utils.accel.CommandSearch;
import t3.utils.accel.KeyStroke;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertyStore;
import t3.utils.swt.LayoutBuilder;

/**
 * The Keyboard Shortcuts page: every action with its key combinations, found by its name or
 * category. The combination pressed in the Shortcut field replaces the chosen action's; a press
 * of modifiers alone is no shortcut and is not taken. Menus, tool tips and key bindings read the
 * saved combinations.
 */
public class ShortcutsPage extends PreferencePage {

    private Map<ActionIds, List<KeyStroke>> changed;
    TableViewer table;
    Text keyField;

    public ShortcutsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        changed = new LinkedHashMap<>();
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setColumns(4).setMargins(10, 10).build());
        Text search = new Text(container, SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
        search.setMessage("Search actions");
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

        table = new TableViewer(container, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.getTable().setHeaderVisible(true);
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        addColumn("Action", 300, action -> action.getCategory().getPath().stream()
                .map(ActionCategory::getDisplayString).collect(Collectors.joining(" > ")) + " > " + action.getDescription());
        addColumn("Shortcut", 160, action -> combinations(action).stream().map(KeyStroke::getDisplayText)
                .collect(Collectors.joining(", ")));
        table.setContentProvider(ArrayContentProvider.getInstance());
        table.setInput(ActionIds.values());
        search.addModifyListener(e -> table.setInput(
                CommandSearch.filterByText(Arrays.asList(ActionIds.values()), search.getText()).toArray()));

        new Label(container, SWT.NONE).setText("Shortcut:");
        keyField = new Text(container, SWT.BORDER);
        keyField.setMessage("Press the keys");
        keyField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        keyField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                e.doit = false;
                KeyStroke stroke = KeyStroke.fromEvent(e);
                if (stroke.hasKeyCode()) {
                    change(List.of(stroke));
                }
            }
        });
        Button remove = new Button(container, SWT.PUSH);
        remove.setText("Remove");
        remove.addListener(SWT.Selection, e -> change(List.of()));
        Button restore = new Button(container, SWT.PUSH);
        restore.setText("Restore Default");
        restore.addListener(SWT.Selection, e -> {
            ActionIds action = selected();
            if (action != null) {
                change(action.getDefaultKeyCombinations());
            }
        });
        table.addSelectionChangedListener(e -> showSelected());
    }

    private interface Cell {
        String of(ActionIds action);
    }

    private void addColumn(String title, int width, Cell text) {
        TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.of((ActionIds) element);
            }
        });
    }

    private ActionIds selected() {
        return (ActionIds) table.getStructuredSelection().getFirstElement();
    }

    private List<KeyStroke> combinations(ActionIds action) {
        return changed.containsKey(action) ? changed.get(action) : action.getKeyCombinations();
    }

    private void showSelected() {
        ActionIds action = selected();
        keyField.setText(action == null || combinations(action).isEmpty() ? "" : combinations(action).get(0).getDisplayText());
    }

    /** Gives the chosen action the combinations, until OK saves them. */
    void change(List<KeyStroke> combinations) {
        ActionIds action = selected();
        if (action != null) {
            changed.put(action, combinations);
            table.refresh(action);
            showSelected();
        }
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
        PropertyStore shortcuts = AppSettings.getInstance().getShortcuts();
        changed.forEach((action, combinations) -> {
            if (combinations.equals(action.getDefaultKeyCombinations())) {
                shortcuts.remove(action.name());
            } else {
                shortcuts.put(action.name(), combinations.stream().map(k -> String.valueOf(k.getAccelerator()))
                        .collect(Collectors.joining(",")));
            }
        });
    }
}
