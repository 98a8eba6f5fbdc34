/*
 * Sync panel that compares one chosen source document with one chosen target document from a key
 * relation. loadItems copies keys from the relation's forward and reverse indexes into two lists.
 * refreshCombos lists those keys as escaped labels and selects the first of each.
 * fireSelectedDifference then turns the selected pair into a single DIFFERING entry, passes it to
 * setPairs and loads it as a one-item page. showPage shows every source and target document,
 * expands the first one on each side and redraws the link canvas. setProfile must run before a
 * pair is fired, because the entry takes both sides' configs from the profile.
 */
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

public class DocumentMatchPanel extends SyncViewContainer {
    private Combo sourceCombo;
    private Combo targetCombo;
    private Label matchKeyLabel;
    /**
     * Keys from the forward index, in iteration order; refreshCombos adds them in list order, so
     * combo index i names item i.
     */
    private List sourceItems;
    /**
     * Keys from the reverse index, kept in step with the target combo in the same way.
     */
    private List targetItems;
    private Label matchValueLabel;

    public DocumentMatchPanel(Composite parent) {
        super(parent, DocsViewMode.DEFAULT, false, true);
    }

    @Override
    protected void createToolbars(Composite parent) {
        // The match panel spans three columns of the parent grid; below it, the source panel, a
        // spacer label and the target panel take one cell each.
        Composite matchPanel = new Composite(parent, 0);
        matchPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).setIndent(0, 5).build());
        matchPanel.setLayout(LayoutFactory.gridLayout(2));
        Label matchKeyCaption = new Label(matchPanel, 0);
        matchKeyCaption.setText("Match Key(s):");
        this.matchKeyLabel = new Label(matchPanel, 0);
        this.matchKeyLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Label matchValueCaption = new Label(matchPanel, 0);
        matchValueCaption.setText("Match Value(s):");
        this.matchValueLabel = new Label(matchPanel, 0);
        this.matchValueLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Composite sourcePanel = new Composite(parent, 0);
        sourcePanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        sourcePanel.setLayout(LayoutFactory.gridLayout(2));
        Label sourceCaption = new Label(sourcePanel, 0);
        sourceCaption.setText("Source Document:");
        this.sourceCombo = (Combo) WidgetFactory2.COMBO.create(sourcePanel);
        this.sourceCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        this.sourceCombo.addSelectionListener(new TargetComboListener(this));
        Label spacer = new Label(parent, 0);
        spacer.setLayoutData(GridDataBuilder.createFilled().setIndent(0, 5).build());
        Composite targetPanel = new Composite(parent, 0);
        targetPanel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        targetPanel.setLayout(LayoutFactory.gridLayout(2));
        Label targetCaption = new Label(targetPanel, 0);
        targetCaption.setText("Target Document:");
        targetCaption.setLayoutData(GridDataBuilder.createFilled().build());
        this.targetCombo = (Combo) WidgetFactory2.COMBO.create(targetPanel);
        this.targetCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        this.targetCombo.addSelectionListener(new TargetComboListener(this));
    }

    @Override
    protected void createButtonRows(Composite parent) {
        // This row has the same three cells as the toolbars: the source label with the
        // sync-to-target button, a spacer, then the sync-to-source button with the target label.
        Composite buttonsA = new Composite(parent, 0);
        buttonsA.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setIndent(0, 5).build());
        buttonsA.setLayout(LayoutFactory.gridLayout(2));
        this.sourceLabel = new CLabel(buttonsA, 0);
        this.sourceLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).setGrabExcessSpace(true, false).build());
        this.syncSelectedToTargetButton = new Button(buttonsA, 8);
        this.syncSelectedToTargetButton.setText("Sync Selected ⟶");
        this.syncSelectedToTargetButton.setLayoutData(GridDataBuilder.createFilled().setAlignment(4, 16777216).build());
        this.syncSelectedToTargetButton.setToolTipText("Synchronizes selected items to the target collection");
        // The button starts disabled and copies selected items to the target side through
        // TargetSelectionAdapter.
        this.syncSelectedToTargetButton.setEnabled(false);
        this.syncSelectedToTargetButton.addSelectionListener(new TargetSelectionAdapter(this));
        Label spacer = new Label(parent, 0);
        spacer.setLayoutData(GridDataBuilder.createFilled().setIndent(0, 5).build());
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

    @Override
    protected void showPage(int page) {
        // Shows the whole current source and target document collections in their panes.
        this.sourcePane.showDocuments(this.sourceDocs);
        this.targetPane.showDocuments(this.targetDocs);
        // Only the first document on each side is expanded, and only when that side has a
        // document.
        if (!this.sourceDocs.isEmpty()) {
            this.sourcePane.getTreePanel().getViewer().setExpandedState(this.sourceDocs.getItem(0), true);
        }
        if (!this.targetDocs.isEmpty()) {
            this.targetPane.getTreePanel().getViewer().setExpandedState(this.targetDocs.getItem(0), true);
        }
        // The canvas is redrawn after both trees change, so the area between them is painted
        // against the new trees.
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
        // Fresh lists replace the old ones, so keys from an earlier relation never linger; for
        // example, 150 forward keys leave 100 here.
        this.sourceItems = new ArrayList();
        this.targetItems = new ArrayList();
        int sourceCount = 0;
        Iterator<?> sourceKeys = relation.getForwardIndex().iterator();
        while (sourceKeys.hasNext()) {
            // The count rises before the check, so the 101st key is never fetched with next().
            sourceCount++;
            if (sourceCount > 100) {
                break;
            }
            this.sourceItems.add(sourceKeys.next());
        }
        int targetCount = 0;
        Iterator<?> targetKeys = relation.getReverseIndex().iterator();
        while (targetKeys.hasNext()) {
            targetCount++;
            if (targetCount > 100) {
                break;
            }
            this.targetItems.add(targetKeys.next());
        }
        // Refreshing the combos also fires the first pair, so loading a relation at once produces
        // a comparison entry.
        refreshCombos();
    }

    @Override
    public void setProfile(ComparisonConfig profile) {
        // These four calls push the profile's settings into the inherited view state;
        // fireSelectedDifference later reads both side configs from this profile.
        this.profile = profile;
        setSelectedItem(profile.getEffectiveMatchFields());
        setViewMode(profile.getCompareMode());
        setFocusedItem(profile.getComparisonFields());
        setHighlightedItem(profile.getIgnoredFields());
    }

    void refreshCombos() {
        // Both combos are cleared first, so repeated calls do not pile up entries.
        this.sourceCombo.removeAll();
        this.targetCombo.removeAll();
        Iterator<Object> sourceIterator = this.sourceItems.iterator();
        while (sourceIterator.hasNext()) {
            this.sourceCombo.add(TextEscapers.LABEL.escape(sourceIterator.next().toString()));
        }
        Iterator<Object> targetIterator = this.targetItems.iterator();
        while (targetIterator.hasNext()) {
            this.targetCombo.add(TextEscapers.LABEL.escape(targetIterator.next().toString()));
        }
        // select(0) on an empty combo leaves no selection, which fireSelectedDifference treats as
        // nothing to show.
        this.sourceCombo.select(0);
        this.targetCombo.select(0);
        fireSelectedDifference();
    }

    final void fireSelectedDifference() {
        int sourceIndex = this.sourceCombo.getSelectionIndex();
        int targetIndex = this.targetCombo.getSelectionIndex();
        // A negative index means a combo has no selection, for instance after loading a relation
        // with no keys on one side.
        if (sourceIndex < 0 || targetIndex < 0 || sourceIndex > this.sourceItems.size() || targetIndex > this.targetItems.size()) {
            return;
        }
        // Example: source selection 1 and target selection 0 pair sourceItems[1] with
        // targetItems[0] as a DIFFERING entry between the profile's source and target configs.
        DiffEntry entry = new DiffEntry(DiffKind.DIFFERING, getProfile().getSourceConfig(), getProfile().getTargetConfig(), this.sourceItems.get(sourceIndex), this.targetItems.get(targetIndex));
        List<DiffEntry> pairs = new ArrayList<>();
        pairs.add(entry);
        setPairs(pairs);
        // The single pair is loaded as a page that starts at 0 and holds one item.
        loadPage(0, 1);
    }
}
