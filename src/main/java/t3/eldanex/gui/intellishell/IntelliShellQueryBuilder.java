package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The shell's visual query builder as its descriptor makes it: the parent, the completion sources
 * and the handlers come from the state store ("parent", "sources", "onApply", "onQueryChanged",
 * "onFilterChanged", "onClose"). Its run button applies the built query to the shell.
 */
public class IntelliShellQueryBuilder extends SelectionSource implements TabLayoutData {

    private final IntelliShellQueryBuilderType type;
    private final Runnable onApply;

    IntelliShellQueryBuilder(IntelliShellQueryBuilderType type, StateStore store) {
        super(store.get("parent"), store.get("sources"), store.get("onQueryChanged"), store.get("onFilterChanged"),
                store.get("onClose"));
        this.type = type;
        this.onApply = store.get("onApply");
        Button run = new Button(header, SWT.PUSH);
        run.setText("Run");
        run.setImage(IconRegistry2.getIcon(IconKey.Run));
        run.moveAbove(header.getChildren()[1]);
        run.addSelectionListener(new SelectionRunListener(this));
    }

    /** Puts the built query in the editor and runs it in the shell. */
    void runSelection() {
        onApply.run();
    }

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return type;
    }
}
