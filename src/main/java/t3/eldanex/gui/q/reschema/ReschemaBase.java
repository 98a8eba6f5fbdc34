package t3.eldanex.gui.q.reschema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.evnorio.CollectionConfig;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import t3.eldanex.gui.q.extract.ExtractFieldWizard;
import t3.eldanex.gui.query.step.AddFieldStep;
import t3.eldanex.gui.query.step.ExtractArrayStep;
import t3.eldanex.gui.query.step.PipelineStep;
import t3.eldanex.gui.query.step.UnwindStep;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.gui.wizard.T3WizardDialog;
import t3.utils.swt.GridDataBuilder;

/**
 * Wizard page showing the fields of the unit's sample source document as a tree, so the schema
 * the steps work on can be seen while the unit is set up. A field's context menu adds the steps
 * that reshape it; the steps chosen are listed below the tree, and a step's menu removes it.
 */
public class ReschemaBase extends BaseWizardPage {

    protected final ReschemaContext state;
    private TreeViewer fieldTree;
    private org.eclipse.swt.widgets.List stepList;

    public ReschemaBase(ReschemaContext state) {
        super("schemaPage");
        setTitle("Source schema");
        setDescription("Fields of the source documents; right-click a field to reshape it");
        this.state = state;
    }

    @Override
    protected void createContent(Composite parent) {
        fieldTree = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        fieldTree.setContentProvider(new DocumentTreeProvider(this));
        fieldTree.setLabelProvider(new DocumentLabelProvider(this));
        fieldTree.getControl().setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());
        var fieldMenu = new Menu(fieldTree.getControl());
        fieldMenu.addMenuListener(MenuListener.menuShownAdapter(e -> fillFieldMenu(fieldMenu)));
        fieldTree.getControl().setMenu(fieldMenu);

        new Label(parent, SWT.NONE).setText("Steps:");
        stepList = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
        stepList.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());
        var stepMenu = new Menu(stepList);
        addItem(stepMenu, "Remove Step", () -> {
            if (stepList.getSelectionIndex() >= 0)
                state.getSettings().getSteps().remove(stepList.getSelectionIndex());
            showSteps();
        });
        stepList.setMenu(stepMenu);
        refresh();
    }

    /** Shows the fields of the context's source document; none while there is no document. */
    @Override
    public void refresh() {
        if (fieldTree == null || fieldTree.getControl().isDisposed())
            return;
        var document = state.getSourceDocument();
        fieldTree.setInput(document == null ? new DocumentField2[0]
            : (DocumentField2[]) document.getChildren().toArray(new DocumentField2[0]));
        fieldTree.expandToLevel(2);
        showSteps();
        super.refresh();
    }

    private void showSteps() {
        stepList.setItems(state.getSettings().getSteps().stream().map(PipelineStep::getDescription).toArray(String[]::new));
    }

    private static void addItem(Menu menu, String text, Runnable action) {
        var item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * The steps that fit the selected field: a nested field is copied to the top level; any
     * field is extracted to a collection of its own, leaving a key in its place; an array is
     * unwound into a collection, one document per element linked by the source's _id.
     */
    private void fillFieldMenu(Menu menu) {
        for (MenuItem item : menu.getItems())
            item.dispose();
        if (!(fieldTree.getStructuredSelection().getFirstElement() instanceof DocumentField2 field))
            return;
        String path = field.describe();
        if (field.getParent() instanceof FieldList && !(field.getParent() instanceof DocumentField))
            addItem(menu, "Copy To Top Level", () -> addStep(new AddFieldStep(target(), field.getName(), "", path)));
        addItem(menu, "Extract To Collection...", () -> {
            var foreign = chooseCollection();
            if (foreign != null)
                addStep(new ExtractArrayStep(target(), foreign, path, false));
        });
        if (field instanceof ArrayField)
            addItem(menu, "Unwind To Collection...", () -> {
                var foreign = chooseCollection();
                if (foreign != null)
                    addStep(new UnwindStep(foreign, path, unwoundFields(field, foreign)));
            });
    }

    /**
     * The steps an unwind runs on each element: an object element's fields go to the top level
     * (the sample's first element names them), any other element goes under the array's name;
     * the source's _id links each document back.
     */
    private List<PipelineStep> unwoundFields(DocumentField2 array, CollectionConfig foreign) {
        List<PipelineStep> steps = new ArrayList<>();
        var first = array.getChildren().isEmpty() ? null : array.getChildren().iterator().next();
        if (first instanceof FieldList element) {
            for (Object child : element.getChildren())
                steps.add(unwound(new AddFieldStep(foreign, ((DocumentField2) child).getName(), "", ((DocumentField2) child).getName())));
        } else {
            steps.add(unwound(new AddFieldStep(foreign, array.getName(), "", "")));
        }
        steps.add(new AddFieldStep(foreign, state.getCollectionName() + "_id", "", "_id"));
        return steps;
    }

    private static AddFieldStep unwound(AddFieldStep step) {
        step.setUnwound(true);
        return step;
    }

    private void addStep(PipelineStep step) {
        state.getSettings().getSteps().add(step);
        showSteps();
    }

    /** The unit's target collection, in the source's database. */
    private CollectionConfig target() {
        return new CollectionConfig(state.getSourceTree().getConnectionId(), state.getDatabaseName(),
            state.getSettings().getTargetCollectionName(), "{}", "{}");
    }

    /**
     * The collection a field goes to, chosen in the extract wizard; neither the source nor the
     * target can be chosen. Null when the wizard is cancelled.
     */
    private CollectionConfig chooseCollection() {
        var source = new CollectionConfig(state.getSourceTree().getConnectionId(), state.getDatabaseName(),
            state.getCollectionName(), "{}", "{}");
        var wizard = new ExtractFieldWizard(state.getSourceDocument(), List.of(source, target()), target());
        var dialog = new T3WizardDialog(getShell(), wizard);
        dialog.setPreferredSize(600, 600);
        if (dialog.open() != Window.OK)
            return null;
        return new CollectionConfig(wizard.getConnection().getId(), wizard.getDatabaseName(),
            wizard.getCollectionName(), "{}", "{}");
    }
}
