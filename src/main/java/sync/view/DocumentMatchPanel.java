package sync.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.evnorio.ComparisonConfig;
import app.evnorio.KeyRelation;
import t3.compare.result.entry.DiffEntry;
import app.utils.docsview.DocsViewMode;
import app.utils.document.DiffKind;
import t3.utils.gui.LayoutFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.text.TextEscapers;

/**
 * Panel for comparing one source key against one target key, chosen from two combos filled from a
 * key relation.
 */
public class DocumentMatchPanel extends SyncViewContainer {
    private Combo sourceCombo;
    private Combo targetCombo;
    private Label matchKeyLabel;
    private List sourceItems;
    private List targetItems;
    private Label matchValueLabel;

    public DocumentMatchPanel(Composite parent) {
        super(parent, DocsViewMode.DEFAULT, false, true);
    }

    /**
     * Lays the toolbar out across the parent's columns; the match key and value labels span three
     * columns, and an empty label keeps the source and target combos in their own columns.
     */
    @Override
    protected void createToolbars(Composite parent) {
        Composite comboPanel = new Composite(parent, 0);
        comboPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).setIndent(0, 5).build());
        comboPanel.setLayout(LayoutFactory.gridLayout(2));
        Label label = new Label(comboPanel, 0);
        label.setText("Match Key(s):");
        this.matchKeyLabel = new Label(comboPanel, 0);
        this.matchKeyLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Label label2 = new Label(comboPanel, 0);
        label2.setText("Match Value(s):");
        this.matchValueLabel = new Label(comboPanel, 0);
        this.matchValueLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Composite comboPanel2 = new Composite(parent, 0);
        comboPanel2.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        comboPanel2.setLayout(LayoutFactory.gridLayout(2));
        Label lb1 = new Label(comboPanel2, 0);
        lb1.setText("Source Document:");
        this.sourceCombo = (Combo) WidgetFactory2.COMBO.create(comboPanel2);
        this.sourceCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        this.sourceCombo.addSelectionListener(new TargetComboListener(this));
        // Empty spacer label that fills the middle column between the two combo panels.
        Label label3 = new Label(parent, 0);
        label3.setLayoutData(GridDataBuilder.createFilled().setIndent(0, 5).build());
        Composite comboPanel3 = new Composite(parent, 0);
        comboPanel3.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        comboPanel3.setLayout(LayoutFactory.gridLayout(2));
        Label lb2 = new Label(comboPanel3, 0);
        lb2.setText("Target Document:");
        lb2.setLayoutData(GridDataBuilder.createFilled().build());
        this.targetCombo = (Combo) WidgetFactory2.COMBO.create(comboPanel3);
        this.targetCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        this.targetCombo.addSelectionListener(new TargetComboListener(this));
    }

    /**
     * Builds one button row per side, with an empty middle label so each row lines up over its own
     * pane.
     */
    @Override
    protected void createButtonRows(Composite parent) {
        Composite buttonsA = new Composite(parent, 0);
        buttonsA.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        buttonsA.setLayout(LayoutFactory.gridLayout(2));
        this.sourceLabel = new CLabel(buttonsA, 0);
        this.sourceLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).setGrabExcessSpace(true, false).build());
        this.syncSelectedToTargetButton = new Button(buttonsA, 8);
        this.syncSelectedToTargetButton.setText("Sync Selected ⟶");
        this.syncSelectedToTargetButton.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).build());
        this.syncSelectedToTargetButton.setToolTipText("Synchronizes selected items to the target collection");
        // Sync buttons start disabled and are enabled elsewhere once there is something to sync.
        this.syncSelectedToTargetButton.setEnabled(false);
        this.syncSelectedToTargetButton.addSelectionListener(new TargetSelectionAdapter(this));
        Label lbl = new Label(parent, 0);
        lbl.setLayoutData(GridDataBuilder.createFilled().setIndent(0, 5).build());
        Composite buttonsB = new Composite(parent, 0);
        buttonsB.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        buttonsB.setLayout(LayoutFactory.gridLayout(2));
        this.syncSelectedToSourceButton = new Button(buttonsB, 8);
        this.syncSelectedToSourceButton.setText("⟵ Sync selected");
        this.syncSelectedToSourceButton.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).build());
        this.syncSelectedToSourceButton.setToolTipText("Synchronizes selected items to the target collection");
        this.syncSelectedToSourceButton.setEnabled(false);
        this.syncSelectedToSourceButton.addSelectionListener(new SyncToSourceAdapter(this));
        this.targetLabel = new CLabel(buttonsB, 0);
        this.targetLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).setGrabExcessSpace(true, false).build());
        this.targetLabel.setAlignment(131072);
    }

    /**
     * Ignores the page number: both panes show all loaded documents, and the first document on
     * each side is expanded when present.
     */
    @Override
    protected void showPage(int page) {
        this.sourcePane.showDocuments(this.sourceDocs);
        this.targetPane.showDocuments(this.targetDocs);
        if (!this.sourceDocs.isEmpty()) {
            this.sourcePane.getTreePanel().getViewer().setExpandedState(this.sourceDocs.getItem(0), true);
        }
        if (!this.targetDocs.isEmpty()) {
            this.targetPane.getTreePanel().getViewer().setExpandedState(this.targetDocs.getItem(0), true);
        }
        this.linkCanvas.redraw();
    }

    public void setMatchKeyText(String sourceKey) {
        this.matchKeyLabel.setText(sourceKey);
    }

    public void setMatchValueText(String value) {
        this.matchValueLabel.setText(value);
    }

    // At most 100 keys per side are accepted; further keys are skipped and the combos are still refreshed.
    public void loadItems(KeyRelation relation) {
        this.sourceItems = new ArrayList();
        this.targetItems = new ArrayList();
        int i = 0;
        Iterator<?> it = relation.getForwardIndex().iterator();
        while (it.hasNext()) {
            i++;
            if (i > 100) {
                break;
            }
            this.sourceItems.add(it.next());
        }
        int i2 = 0;
        Iterator<?> it2 = relation.getReverseIndex().iterator();
        while (it2.hasNext()) {
            i2++;
            if (i2 > 100) {
                break;
            }
            this.targetItems.add(it2.next());
        }
        refreshCombos();
    }

    /**
     * Applies the profile's match, mode, comparison and ignored fields to the view; the profile
     * must not be null.
     */
    @Override
    public void setProfile(ComparisonConfig profile) {
        this.profile = profile;
        setSelectedItem(profile.getEffectiveMatchFields());
        setViewMode(profile.getCompareMode());
        setFocusedItem(profile.getComparisonFields());
        setHighlightedItem(profile.getIgnoredFields());
    }

    /**
     * Rebuilds both combos from the loaded items, with escaped labels, selects the first entry of
     * each and shows that pair right away.
     */
    void refreshCombos() {
        this.sourceCombo.removeAll();
        this.targetCombo.removeAll();
        Iterator<Object> it = this.sourceItems.iterator();
        while (it.hasNext()) {
            this.sourceCombo.add(TextEscapers.LABEL.escape(it.next().toString()));
        }
        Iterator<Object> it2 = this.targetItems.iterator();
        while (it2.hasNext()) {
            this.targetCombo.add(TextEscapers.LABEL.escape(it2.next().toString()));
        }
        // With an empty list, select(0) leaves no selection, so fireSelectedDifference returns
        // without showing anything.
        this.sourceCombo.select(0);
        this.targetCombo.select(0);
        fireSelectedDifference();
    }

    /**
     * Shows the pair chosen in the two combos as a single DIFFERING entry on a one-entry page.
     */
    final void fireSelectedDifference() {
        int si = this.sourceCombo.getSelectionIndex();
        int ti = this.targetCombo.getSelectionIndex();
        // Returns early when either combo has no selection.
        if (si < 0 || ti < 0 || si > this.sourceItems.size() || ti > this.targetItems.size()) {
            return;
        }
        DiffEntry entry = new DiffEntry(DiffKind.DIFFERING, getProfile().getSourceConfig(), getProfile().getTargetConfig(), this.sourceItems.get(si), this.targetItems.get(ti));
        List<DiffEntry> pairs = new ArrayList<>();
        pairs.add(entry);
        setPairs(pairs);
        loadPage(0, 1);
    }
}
