package t3.utils.swt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.ApplyTask;

/**
 * A check box whose state can also be "not chosen yet" (a stored setting that was never set):
 * it shows that state unticked and tells its listeners the new state when the user clicks it.
 */
public class CompareCallback extends Composite {

    private final Button button;
    private final List<Consumer<ApplyTask>> listeners = new ArrayList<>();
    private ApplyTask state;

    public CompareCallback(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().build());
        button = new Button(this, SWT.CHECK);
        button.addSelectionListener(new ActionSelectionAdapter(this));
        setState(ApplyTask.fromBoolean(null));
    }

    public Button getButton() {
        return button;
    }

    public ApplyTask getState() {
        return state;
    }

    public void setState(ApplyTask state) {
        this.state = state;
        button.setSelection(Boolean.TRUE.equals(state.toBoolean()));
    }

    public void addStateListener(Consumer<ApplyTask> listener) {
        listeners.add(listener);
    }

    /** The user clicked the box: its tick becomes the state. */
    void execute() {
        state = ApplyTask.fromBoolean(button.getSelection());
        for (Consumer<ApplyTask> listener : new ArrayList<>(listeners)) {
            listener.accept(state);
        }
    }
}
