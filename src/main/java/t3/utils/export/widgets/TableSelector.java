package t3.utils.export.widgets;

import static t3.utils.gui.icons.IconRegistry.getIcon;
import static t3.utils.swt.GridDataBuilder.createFilled;

import com.google.common.collect.Lists;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconKey;
import t3.utils.swt.LayoutBuilder;

/**
 * A widget that lets the user choose a database table by clicking a link, and shows the chosen table.
 */
public class TableSelector extends Composite {


    private final CLabel tableLabel;
    private final Composite chooserPanel;
    private final Composite selectedPanel;
    private final StackLayout stackLayout;

    /**
     * Two panels share one StackLayout cell: a choose link, or the chosen table with an unset
     * link.
     */
    public TableSelector(Composite parent, TableChoiceActions actions) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().build());
        setLayoutData(createFilled().setGrabExcessSpace(true,true).build());

        // stack up the two types of content, but actually only show the top one at a time
        Composite stack = new Composite(this, SWT.NONE);
        stack.setLayoutData(createFilled().setGrabExcessSpace(true,true).build());
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        // initialize UI state divided into panels
        chooserPanel = new Composite(stack, SWT.NONE);
        chooserPanel.setLayout(LayoutBuilder.create().build());
        Link chooseLink = new Link(chooserPanel, SWT.NONE);
        chooseLink.setText("<a>Click here to select a table ...</a>");
        chooseLink.addSelectionListener(new ChooseTableListener(this, actions));
        chooseLink.setLayoutData(createFilled().setGrabExcessSpace(false, true)
                                               .setAlignment(SWT.LEFT, SWT.CENTER).build());

        selectedPanel = new Composite(stack, SWT.NONE);
        selectedPanel.setLayout(LayoutBuilder.create().setColumns(7).build());

        // table icon to the left of the table name
        new Label(selectedPanel, SWT.NONE).setImage(getIcon(IconKey.Table));

        tableLabel = new CLabel(selectedPanel, SWT.NONE);
        tableLabel.setLayoutData(createFilled().build());

        Link unsetLink = new Link(selectedPanel, SWT.NONE);
        unsetLink.setLayoutData(createFilled().setGrabExcessSpace(false, true)
                                              .setAlignment(SWT.LEFT, SWT.CENTER).build());
        unsetLink.setText("(<a>unset</a>)");
        unsetLink.addSelectionListener(new ClearTableListener(this, actions));

        // The chooser shows first; showSelectedTable switches to the summary and showChooser
        // switches back.
        stackLayout.topControl = chooserPanel;
        // A StackLayout shows a new topControl only after relayout, so every switch is followed by
        // layout.
        layout(true, true);
    }

    public void showChooser() {
        stackLayout.topControl = chooserPanel;
        layout(true, true);
    }

    /** Show the specified table as the selected one, taking all parts of the table name to present in the UI **/
    public void showSelectedTable(String catalog, String schema, String table) {
        // Null parts are skipped: null, "dbo", "t" shows "dbo.t", and all null shows an empty
        // label. Empty strings are kept, so "" gives a leading dot.
        String name = Lists.newArrayList(catalog, schema, table).stream()
                           .filter(Objects::nonNull)
                           .collect(Collectors.joining("."));
        tableLabel.setText(name);

        stackLayout.topControl = selectedPanel;
        layout(true, true);
    }
}
