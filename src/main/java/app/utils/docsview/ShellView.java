package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import t3.utils.EvaluationContext;

/**
 * The documents view a shell shows its output in: the documents a command returned, with the
 * shell's report on the status line. Edits of the documents go to their collection through the
 * controller.
 */
public abstract class ShellView extends DocsView {

    protected ShellView(Composite parent, DocsViewType type, DocsViewControllerMongo controller,
            EvaluationContext formatter) {
        super(parent, type, controller, formatter);
    }
}
