package app.export.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ContextMenuItem;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The field list of the export differences dialog: every field of the rows, ticked when it is
 * exported, in the order of the columns written. The context menu moves the selected fields up or
 * down and ticks or unticks them. The list starts collapsed behind its "Choose fields" button.
 */
class ConnectionPanel {

    private final List<ExportItem> items = new ArrayList<>();
    private final Composite listArea;
    private final CheckboxTableViewer viewer;

    /**
     * @param rows the field names of the exported rows, in their column order
     */
    ConnectionPanel(Composite parent, List rows) {
        for (Object row : rows) {
            items.add(new ExportItem(String.valueOf(row)));
        }

        Button chooseButton = new Button(parent, SWT.PUSH);
        chooseButton.setText("Choose fields...");
        chooseButton.setLayoutData(GridDataBuilder.create().build());
        chooseButton.addSelectionListener(new TogglePanelSelectionAdapter(this));

        listArea = new Composite(parent, SWT.NONE);
        listArea.setLayout(LayoutBuilder.createGrid().setMargins(0, 0).build());
        listArea.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(SWT.DEFAULT, 150).build());

        viewer = CheckboxTableViewer.newCheckList(listArea, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        viewer.getTable().addListener(SWT.EraseItem, new DetailMaskListener(this));
        viewer.getTable().addSelectionListener(new PanelSelectionAdapter(this));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider());
        viewer.setInput(items);
        viewer.setCheckStateProvider(new org.eclipse.jface.viewers.ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                return ((ExportItem) element).isChecked();
            }

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }
        });
        viewer.addCheckStateListener(event -> ((ExportItem) event.getElement()).setChecked(event.getChecked()));

        Menu menu = new Menu(viewer.getTable());
        ContextMenuItem moveUp = ContextMenuItem.create("Move Up", menu, e -> move(-1));
        ContextMenuItem moveDown = ContextMenuItem.create("Move Down", menu, e -> move(1));
        ContextMenuItem tick = ContextMenuItem.create("Tick", menu, e -> setChecked(true));
        ContextMenuItem untick = ContextMenuItem.create("Untick", menu, e -> setChecked(false));
        menu.addMenuListener(new MoveButtonsMenuAdapter(this, moveUp, moveDown, tick, untick));
        viewer.getTable().setMenu(menu);

        setExpanded(false);
    }

    List<ExportItem> getItems() {
        return items;
    }

    IStructuredSelection getSelection() {
        return viewer.getStructuredSelection();
    }

    /** The ticked fields, in the list's order. */
    List<String> getSelectedFields() {
        List<String> fields = new ArrayList<>();
        for (ExportItem item : items) {
            if (item.isChecked()) {
                fields.add(item.getName());
            }
        }
        return fields;
    }

    void refresh() {
        viewer.refresh();
    }

    /** Shows or hides the list; the dialog's layout follows. */
    void setExpanded(boolean expanded) {
        listArea.setVisible(expanded);
        ((org.eclipse.swt.layout.GridData) listArea.getLayoutData()).exclude = !expanded;
        listArea.getParent().layout(true, true);
        listArea.getShell().layout(true, true);
    }

    private void setChecked(boolean checked) {
        for (Object element : getSelection().toList()) {
            ((ExportItem) element).setChecked(checked);
        }
        refresh();
    }

    /** Moves the selected block one place up (-1) or down (1), keeping it selected. */
    private void move(int step) {
        List<?> selected = getSelection().toList();
        if (selected.isEmpty()) {
            return;
        }
        int first = items.indexOf(selected.get(0));
        int target = first + step;
        if (target < 0 || target + selected.size() > items.size()) {
            return;
        }
        List<ExportItem> block = new ArrayList<>();
        for (Object element : selected) {
            block.add((ExportItem) element);
        }
        items.removeAll(block);
        items.addAll(target, block);
        refresh();
        viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(block));
    }
}
