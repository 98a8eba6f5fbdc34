package sync.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.eldanex.gui.AppWindow;
import app.evnorio.ComparisonConfig;
import app.evnorio.KeyRelation;
import app.evnorio.MatchRule;
import app.utils.connman.Connection2;
import app.utils.uuid.DocumentSerializer;
import t3.utils.swt.GridDataBuilder;

/**
 * The multi-match view of a comparison: the match keys found on more than one document of a side,
 * one row per key with its match field values and how many documents each side has for it.
 * Double-clicking a key shows its documents below, where any source document can be compared with
 * any target document of that key.
 */
public abstract class KeyRelationView extends Composite {

    final ComparisonConfig profile;
    final Connection2 sourceConnection;
    final Connection2 targetConnection;
    final DocumentSerializer valueFormatter = new DocumentSerializer();
    final TableViewer viewer;
    final Table table;
    private final Label countLabel;
    private final DocumentMatchPanel matchPanel;

    protected KeyRelationView(Connection2 sourceConnection, Connection2 targetConnection, Composite parent, ComparisonConfig profile) {
        super(parent, SWT.NONE);
        this.profile = profile;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        setLayout(new GridLayout(2, false));

        countLabel = new Label(this, SWT.NONE);
        countLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Button reload = new Button(this, SWT.PUSH);
        reload.setText("Reload");
        reload.setToolTipText("Shows the selected key's documents again");
        reload.addSelectionListener(new ReloadSelectionAdapter(this));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 1).build());
        viewer = new TableViewer(sash, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        for (MatchRule rule : (Iterable<MatchRule>) profile.getEffectiveMatchFields()) {
            new RelationColumn(this, rule);
        }
        addCountColumn("Source documents", new ItemCountLabelProvider(this));
        addCountColumn("Target documents", new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof KeyRelation ? "" + ((KeyRelation) element).getReverseIndex().size() : "";
            }
        });
        table.addMouseListener(new DoubleClickAdapter(this));
        table.addListener(SWT.FocusIn, e -> activateResultsTab());

        matchPanel = new DocumentMatchPanel(sash);
        matchPanel.setSourceConnection(sourceConnection);
        matchPanel.setTargetConnection(targetConnection);
        matchPanel.setProfile(profile);
        matchPanel.applyThrough(() -> AppWindow.getInstance().getConnectionApp().getDocsView());
        sash.setWeights(new int[] { 1, 2 });
        setDocumentPairs(new ArrayList<>());
    }

    private void addCountColumn(String title, ColumnLabelProvider provider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.RIGHT);
        TableColumn tableColumn = column.getColumn();
        tableColumn.setText(title);
        tableColumn.setWidth(130);
        column.setLabelProvider(provider);
    }

    /** Called when the view takes the focus, so the owner knows where keyboard moves go. */
    public abstract void activateResultsTab();

    /** Shows the keys of the relations that have more than one document on either side. */
    public void setDocumentPairs(Collection relations) {
        List<KeyRelation> multiple = new ArrayList<>();
        for (KeyRelation relation : (Collection<KeyRelation>) relations) {
            if (relation.getForwardIndex().size() > 1 || relation.getReverseIndex().size() > 1) {
                multiple.add(relation);
            }
        }
        viewer.setInput(multiple);
        countLabel.setText(multiple.size() + " match key(s) with several documents on a side");
        layout(true, true);
    }

    /** Shows the documents of the selected key in the panel below. */
    void openSelected() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (!(selected instanceof KeyRelation)) {
            return;
        }
        KeyRelation relation = (KeyRelation) selected;
        Pair keyAndValue = relation.toEscapedPair();
        matchPanel.setMatchKeyText((String) keyAndValue.getFirst());
        matchPanel.setMatchValueText((String) keyAndValue.getSecond());
        matchPanel.loadItems(relation);
    }

    /** Drops the sort order and shows the keys as they came from the comparison. */
    void resetState() {
        table.setSortColumn(null);
        table.setSortDirection(SWT.NONE);
        viewer.setComparator(null);
        viewer.refresh();
    }
}
