/*
 * Content assist for the shell pane that turns off automatic popups while the host is running or
 * the editor is read-only, otherwise using the base triggers.
 */
package t3.eldanex.gui.intellishell;

import java.util.function.Supplier;

import t3.eldanex.mongodb.completion.CompletionSessionBase;
import t3.eldanex.mongodb.completion.ContentAssistBase;

class ShellContentAssist extends ContentAssistBase {
    final IntelliShellPane owner;

    ShellContentAssist(IntelliShellPane pane, CompletionSessionBase session, boolean flag, Supplier supplier) {
        super(session, flag, supplier);
        owner = pane;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // An empty array means no typed character opens completion proposals automatically.
        if (owner.getHost().isRunning() || !owner.editor.getTextViewer().isEditable())
            return new char[0];
        return super.getCompletionProposalAutoActivationCharacters();
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        // The same running or read-only rule applies to automatic context information.
        if (owner.getHost().isRunning() || !owner.editor.getTextViewer().isEditable())
            return new char[0];
        return super.getContextInformationAutoActivationCharacters();
    }
}
