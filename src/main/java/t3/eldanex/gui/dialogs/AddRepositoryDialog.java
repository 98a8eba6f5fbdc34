/*
 * Collects and validates a repository name and a folder path for a new local Git repository before
 * the dialog may close with Add. Each keystroke in either field re-runs that field's validation.
 * Validation sets the stored value and a valid flag, shows or clears an error tip under the field,
 * and re-evaluates whether Add is enabled. Name and path each own one tip slot, chosen throughout
 * by the forName flag, and a tip is created on first error and reused until hidden or disposed.
 * Callers read getRepositoryName and getRepositoryPath after the dialog closes.
 */
package t3.eldanex.gui.dialogs;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.Platform;
import t3.utils.gui.ErrorTip;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public class AddRepositoryDialog extends BaseDialog {

    /**
     * Raw sets supplied by the caller; both validators cast each element to String, so a
     * non-String element fails with ClassCastException when it is reached.
     */
    Set existingNames;
    Set existingPaths;
    private Text nameText;
    private Text pathText;
    /**
     * Null whenever no error tip is shown for that field; showError recreates a tip only when this
     * is null or disposed.
     */
    private ErrorTip nameTip = null;
    private ErrorTip pathTip = null;
    Button addButton;
    private String repositoryName;
    private String repositoryPath;
    /**
     * Both flags must be true for Add to be enabled, and okPressed checks them again.
     */
    private boolean nameValid = false;
    private boolean pathValid = false;

    public AddRepositoryDialog(Shell shell, Set existingNames, Set existingPaths) {
        super(shell);
        this.existingNames = existingNames;
        this.existingPaths = existingPaths;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add local GIT repository");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().build());
        // Width hint of 370 sets the dialog's width, since isResizable returns false.
        area.setLayoutData(GridDataBuilder.create()
                .hint(370, -1)
                .grab(true, false)
                .build());
        new Label(area, 0).setText("Repository name");
        Composite nameRow = new Composite(area, 0);
        nameRow.setLayout(LayoutBuilder.create().build());
        nameRow.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        this.nameText = new Text(nameRow, 2048);
        this.nameText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        Label pathLabel = new Label(area, 0);
        pathLabel.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        pathLabel.setText("Repository path");
        Composite pathRow = new Composite(area, 0);
        pathRow.setLayout(LayoutBuilder.create().columns(2).build());
        pathRow.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        this.pathText = new Text(pathRow, 2048);
        this.pathText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        Label browseLabel = new Label(pathRow, 0);
        browseLabel.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
        browseLabel.setToolTipText("Browse for folder");
        // The file-picker icon is a Label rather than a Button, so it needs a mouse listener
        // instead of a selection listener.
        browseLabel.addMouseListener(new MouseUpAdapter(this));

        // Modify events also fire for setText, so a folder chosen in browseForPath is validated
        // just like typed text.
        ModifyListener nameListener = (event) -> {
            this.validateName();
        };
        this.nameText.addModifyListener(nameListener);

        ModifyListener pathListener = (event) -> {
            this.validatePath();
        };
        this.pathText.addModifyListener(pathListener);

        // Disposing a field also disposes its tip, so no tip shell is left behind after the dialog
        // closes.
        DisposeListener nameDisposeListener = (event) -> {
            this.clearNameTip();
        };
        this.nameText.addDisposeListener(nameDisposeListener);

        DisposeListener pathDisposeListener = (event) -> {
            this.clearPathTip();
        };
        this.pathText.addDisposeListener(pathDisposeListener);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Add and Cancel swap places to match the platform's button order, and Add is the default
        // button on both.
        if (Platform.isWindows()) {
            this.addButton = this.createButton(parent, 0, "Add", true);
            this.createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
        } else {
            this.createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
            this.addButton = this.createButton(parent, 0, "Add", true);
        }
        // Add starts disabled because nothing has been validated yet. JFace builds the dialog area
        // before the button bar, so updateAddEnabled must tolerate a null addButton.
        if (!WidgetUtils.isNullOrDisposed(this.addButton)) {
            this.addButton.setEnabled(false);
        }
    }

    /**
     * Package-private so other classes in this package can trigger it. Cancelling the directory
     * chooser returns null and leaves the field unchanged.
     */
    final void browseForPath() {
        String selected = (new DirectoryDialog(this.getShell())).open();
        if (selected != null) {
            this.pathText.setText(selected);
        }
    }

    private void validateName() {
        // Surrounding whitespace is ignored, so "  core " is checked and stored as "core", and
        // whitespace alone counts as empty.
        String name = this.nameText.getText().trim();
        if (name.isEmpty()) {
            this.repositoryName = null;
            this.showError(this.nameText, "Invalid repository name", "Repository name is required", true);
            this.clearName();
        } else {
            // Accept the name once no existing name matches it (case-insensitive)
            Iterator existing = this.existingNames.iterator();
            // The `continue` jumps to the while condition, which takes the next existing name and
            // compares it. A match ends the loop and falls through to the duplicate error. Running
            // out of names takes the accept branch. Example: with existing {"Core"}, typing "core"
            // matches and shows the duplicate error, while "core2" exhausts the iterator and is
            // accepted.
            do {
                if (existing.hasNext()) {
                    continue;
                }
                this.clearTip(this.nameText, true);
                this.repositoryName = name;
                this.nameValid = true;
                this.updateAddEnabled();
                return;
            } while (!((String)existing.next()).equalsIgnoreCase(name));
            this.showError(this.nameText, "Invalid repository name", "Repository name already exists.\nPlease choose a different one", true);
            this.clearName();
        }
    }

    private void validatePath() {
        String pathString = this.pathText.getText().trim();
        if (pathString.isEmpty()) {
            this.showError(this.pathText, "Invalid repository path", "Repository path is required", false);
            this.clearPath();
        } else {
            // Check the path on disk once no existing path matches it (case-insensitive)
            Iterator existing = this.existingPaths.iterator();
            // Same scan as validateName. The duplicate check compares the trimmed text
            // case-insensitively before the disk is touched.
            do {
                if (existing.hasNext()) {
                    continue;
                }
                Path path;
                // Paths.get rejects strings the file system cannot parse. Such text is reported
                // separately from paths that parse but do not exist.
                try {
                    path = Paths.get(pathString);
                } catch (InvalidPathException e) {
                    this.showError(this.pathText, "Invalid repository path", "Repository path is not valid", false);
                    this.clearPath();
                    return;
                }
                if (!Files.exists(path)) {
                    this.showError(this.pathText, "Invalid repository path", "Repository path does not exist", false);
                    this.clearPath();
                } else if (!Files.isDirectory(path)) {
                    this.showError(this.pathText, "Invalid repository path", "Repository path is not a directory", false);
                    this.clearPath();
                } else {
                    this.clearTip(this.pathText, false);
                    // The trimmed text is stored, not the parsed Path, so duplicate checks stay
                    // textual. "C:\repo" and "C:\repo\" count as different paths.
                    this.repositoryPath = pathString;
                    this.pathValid = true;
                    this.updateAddEnabled();
                }
                return;
            } while (!((String)existing.next()).equalsIgnoreCase(pathString));
            this.showError(this.pathText, "Invalid repository path", "Repository path already exists.\nPlease choose a different one", false);
            this.clearPath();
        }
    }

    private void clearName() {
        this.repositoryName = null;
        this.nameValid = false;
        this.updateAddEnabled();
    }

    private void clearPath() {
        this.repositoryPath = null;
        this.pathValid = false;
        this.updateAddEnabled();
    }

    /**
     * Reusing a live tip only updates its message, so repeated errors while typing do not stack
     * tip windows.
     */
    private void showError(Text text, String title, String message, boolean forName) {
        ErrorTip tip = this.getTip(forName);
        if (tip == null || tip.isDisposed()) {
            tip = this.createTip(text, title, forName);
            this.setTip(forName, tip);
        }
        tip.setText(message);
        tip.setVisible(true);
        this.markInvalid(text);
    }

    private ErrorTip getTip(boolean forName) {
        return forName ? this.nameTip : this.pathTip;
    }

    private void setTip(boolean forName, ErrorTip tip) {
        if (forName) {
            this.nameTip = tip;
        } else {
            this.pathTip = tip;
        }

    }

    private ErrorTip createTip(Text text, String title, boolean forName) {
        // The tip's callback disposes it and nulls its slot, so the next error creates a fresh tip
        // at the field's current position.
        return new ErrorTip(this.getTipLocation(text), text.getShell(), text, null, () -> {
            this.hideTip(forName);
        }, false, false, title);
    }

    private void hideTip(boolean forName) {
        ErrorTip tip = this.getTip(forName);
        if (tip != null && !tip.isDisposed()) {
            tip.dispose();
        }

        this.setTip(forName, null);
    }

    /**
     * Also restores the field's normal background, undoing markInvalid.
     */
    private void clearTip(Text text, boolean forName) {
        ErrorTip tip = forName ? this.nameTip : this.pathTip;
        if (tip != null && !tip.isDisposed()) {
            tip.setVisible(false);
            tip.dispose();
        }

        this.setTip(forName, null);
        this.markValid(text);
    }

    private void clearNameTip() {
        this.clearTip(this.nameText, true);
    }

    private void clearPathTip() {
        this.clearTip(this.pathText, false);
    }

    private void markInvalid(Text text) {
        text.setBackground(Theme.getColor("search-no-match-background", new RGB(0xE5, 0xD5, 0xd4)));
    }

    private void markValid(Text text) {
        text.setBackground(Theme.getColorOrDefault("primary-background", Display.getDefault()
                .getSystemColor(22)));
    }

    public String getRepositoryName() {
        return this.repositoryName;
    }

    public String getRepositoryPath() {
        return this.repositoryPath;
    }

    /**
     * Converts the control's parent-relative position to display coordinates and moves it down by
     * the control's height, so the tip sits just below the field. Example: a field at (10,20)
     * inside a parent whose origin is at display (100,200), 25 pixels tall, gives (110,245).
     */
    private Point getTipLocation(Control control) {
        Control parent = control.getParent();
        Point location;
        if (parent != null) {
            location = parent.toDisplay(control.getLocation());
        } else {
            location = control.getLocation();
        }
        location.y += control.getSize().y;
        return location;
    }

    private void updateAddEnabled() {
        if (!WidgetUtils.isNullOrDisposed(this.addButton)) {
            this.addButton.setEnabled(this.nameValid && this.pathValid);
        }

    }

    /**
     * Refuses to close while input is invalid, even if OK is triggered some other way than the
     * disabled button.
     */
    @Override
    protected void okPressed() {
        if (this.isInputValid()) {
            super.okPressed();
        }
    }

    /**
     * Also requires non-null values, in case a flag and its stored value drift apart.
     */
    private boolean isInputValid() {
        return this.nameValid && this.pathValid && this.repositoryName != null && this.repositoryPath != null;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

}
