/*
 * Opens the add-repository dialog from a selection and, on confirmation, adds a new initialized
 * local Git repository to the resource tree. The names of all tree nodes and the paths of existing
 * repository nodes are passed in as the dialog's duplicate lists.
 */
package t3.eldanex.gui.dialogs;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.repositories.LocalGitRepository;
import app.explorer.nodes.TreeNode;

class AddRepositorySelectionListener extends SelectionAdapter {

    final MyResourcesPane owner;

    AddRepositorySelectionListener(MyResourcesPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Names come from every node, not only repositories, so a new repository cannot reuse any
        // node's name.
        Set names = (Set)owner.resourceTree.getTreeView().nodes.stream()
                .map(TreeNode::getName)
                .collect(Collectors.toSet());
        Set paths = (Set)owner.resourceTree.getTreeView().nodes.stream().filter((node) -> {
            return node instanceof LocalGitRepository;
        }).map((node) -> {
            return (LocalGitRepository)node;
        }).map(LocalGitRepository::getPath).collect(Collectors.toSet());
        AddRepositoryDialog dialog = new AddRepositoryDialog(owner.getShell(), names, paths);
        // Only a dialog result of 0 adds the repository. The node is initialized before being
        // added, and fireChanged then refreshes the view.
        if (dialog.open() == 0) {
            String name = dialog.getRepositoryName();
            String path = dialog.getRepositoryPath();
            LocalGitRepository repository = new LocalGitRepository(null, name, path);
            repository.initialize();
            owner.resourceTree.getTreeView().nodes.add(repository);
            owner.resourceTree.getTreeView().fireChanged();
        }
    }
}
