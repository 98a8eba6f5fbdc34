package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.Objects;

import t3.common.MaskingExamples;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.ExampleRunner;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import t3.utils.sqlexport.model.MongoType;

/**
 * Represents the handler for data masking tab
 */
public class DMDialogHandler implements DialogEventHandler<DialogUpdateKind> {

    final DialogModel owner;
    private ExampleRunner exampleRunner;

    /**
     * The constructor
     *
     * @param owner is the reference to the model
     */
    public DMDialogHandler(DialogModel owner) {
        this.owner = owner;
    }

    /**
     * Handles the changed {@link DialogUpdateKind kind} accordingly
     *
     * @param updateKind to be handled accordingly
     * @param value      is the new value
     */
    @Override
    public void handleEvent(DialogUpdateKind updateKind, Object value) {
        Objects.requireNonNull(updateKind, "event argument cannot be null");
        // The runner is not a constructor argument, so setExampleRunner must be called before the
        // first event or this throws.
        Objects.requireNonNull(exampleRunner, "exampleRunner must be set before notifying the DMDialogHandler");
        // Any other update kind is ignored on purpose through the default branch.
        switch (updateKind) {
            case TYPE_CHANGE:
                updateExampleFromType();
                break;
            case METHOD_UPDATE:
            // Method and example changes both re-run the example from the current mapping action.
            case EXAMPLE_UPDATE:
                updateExampleFromValue();
                break;
            default:
                break;
        }
    }

    /**
     * @param exampleRunner the exampleRunner to set
     */
    public void setExampleRunner(ExampleRunner exampleRunner) {
        this.exampleRunner = exampleRunner;
    }

    private void updateExampleFromType() {
        MongoType ci = owner.getConnection();
        // With no connection there is no example to pick, so the shown example is left unchanged.
        if (ci == null)
            return;
        exampleRunner.showExample(MaskingExamples.getExample(ci));
    }

    private void updateExampleFromValue() {
        // The model is refreshed first so the mapping action read next reflects the latest editor
        // values.
        owner.refresh();
        MappingAction ma = owner.getMappingAction();
        // A null mapping action means nothing is configured yet; the runner is not called.
        if (ma == null)
            return;
        exampleRunner.run(ma);
    }
}
