/*
 * Builds one tool's block of radio choices (the bundled executable, the one found on PATH, or a
 * user-chosen file) and turns the checked radio into a ToolLocation. The package listeners call
 * setCustomEnabled, so the path field and file picker are editable only while the custom option is
 * on. FilePickerListener writes directly into the shared radio and text fields. select and
 * clearSelection set the radios from outside, getSelected reads them, and updateVersion rewrites
 * the bundled label after the background lookup.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.executable.BundledLocation;
import t3.utils.executable.OnPathLocation;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocator;
import t3.utils.executable.ToolVersion;
import t3.utils.executable.UserSpecifiedLocation;

public class ToolSelector {

    /**
     * Executable name, used in the labels and in every ToolLocator call; the constructor rejects
     * null or empty.
     */
    private final String toolName;
    private Composite rootComposite;
    private Button bundledButton;
    /**
     * Package-private so FilePickerListener can flip these radios and fill the path field.
     */
    Button pathButton;
    Button customButton;
    private ToolBar fileToolBar;
    private ToolItem fileItem;
    private Composite customComposite;
    Text pathText;

    protected ToolSelector(Composite shell, String name) {
        if (Strings.isNullOrEmpty(name)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = name;
        createContent(shell);
    }

    /**
     * Builds a bold title row, then a two-column grid holding the three radios and, under the
     * custom radio, the path field with its picker button; returns the root composite.
     */
    public Composite createContent(Composite parent) {
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(LayoutBuilder.createFilled().setSpacing(-1, 0).build());
        rootComposite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        Composite labelContainer = new Composite(rootComposite, SWT.NONE);
        labelContainer.setLayout(LayoutBuilder.createFilled().setMargins(5, 5).build());
        labelContainer.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Label lbl = new Label(labelContainer, SWT.NONE);
        lbl.setText(StringUtils.capitalize(toolName));
        lbl.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));


        Composite checkButtonContainer = new Composite(rootComposite, SWT.NONE);
        checkButtonContainer.setLayout(LayoutBuilder.createFilled().setMargins(5, 5).setSpacing(5, 5).setNumColumns(2).build());
        checkButtonContainer.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

        bundledButton = new Button(checkButtonContainer, SWT.RADIO);
        bundledButton.setText(buildBundledLabel(null));
        bundledButton.addSelectionListener(new DisableToolListener(this));
        // Without a bundled executable, the bundled radio is disabled and takes one cell, with an
        // info button filling the second; otherwise it spans both columns.
        boolean bundledAvailable = ToolLocator.isBundledAvailable(toolName);
        if (!bundledAvailable) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(GridDataBuilder.create().build());
            ToolBar toolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(checkButtonContainer);
            toolBar.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.LEFT, SWT.CENTER).setGrabExcessSpace(false, false).build());

            ToolItem infoItem = new ToolItem(toolBar, SWT.PUSH);
            infoItem.setImage(IconRegistry2.getIcon(IconKey.Info));
            infoItem.addSelectionListener(new InfoListener(this, checkButtonContainer, toolBar));
        } else {
            bundledButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        }

        pathButton = new Button(checkButtonContainer, SWT.RADIO);
        pathButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        pathButton.setText("Use the '" + this.toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathOptionListener(this));

        customButton = new Button(checkButtonContainer, SWT.RADIO);
        customButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        customButton.setText("Use the following '" + this.toolName + "' executable:");

        customComposite = new Composite(checkButtonContainer, SWT.NONE);
        customComposite.setLayout(LayoutBuilder.create().setNumColumns(2).setMargins(0, 0).build());
        customComposite.setLayoutData(GridDataBuilder.create().setSpan(2, 1).setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.FILL).build());
        pathText = (Text) WidgetFactory2.TEXT.create(customComposite);
        pathText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        // The path field and picker start disabled; EnableToolListener turns them on when the
        // custom radio is clicked.
        pathText.setEnabled(false);
        customButton.addSelectionListener(new EnableToolListener(this));

        fileToolBar = (ToolBar) WidgetFactory2.TOOL_BAR.create(customComposite);
        fileToolBar.setLayoutData(GridDataBuilder.createFilled().build());
        fileItem = new ToolItem(fileToolBar, SWT.PUSH);
        fileItem.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
        fileItem.addSelectionListener(new FilePickerListener(this, parent));
        fileToolBar.setEnabled(false);
        return rootComposite;
    }

    /**
     * Example: toolName mongodump with version 4.2 gives "Use the 'mongodump' executable (ver.
     * 4.2) bundled with " plus the product name; a null or empty version drops the bracketed part.
     */
    private String buildBundledLabel(String version) {
        String ver = Strings.isNullOrEmpty(version) ? "" : ("(ver. " + version + ") ");
        return "Use the '" + this.toolName + "' executable " + ver + "bundled with " + LicenseChecker.getProductName();
    }

    /**
     * Runs on the UI thread after the background lookup, so it skips the update if the widgets
     * were disposed meanwhile; the deep relayout lets the longer label fit.
     */
    public void updateVersion(String version) {
        if (!bundledButton.isDisposed() && !rootComposite.isDisposed()) {
            String text = buildBundledLabel(version);
            bundledButton.setText(text);
            rootComposite.layout(true, true);
        }
    }

    /**
     * Toggles the path field and the picker toolbar together. On Linux the icon is swapped by
     * hand: ToolItem.isEnabled also reflects the toolbar just toggled, so a disabled toolbar gets
     * a greyed copy of the current image and an enabled one gets the normal icon back.
     */
    final void setCustomEnabled(boolean b) {
        pathText.setEnabled(b);
        fileToolBar.setEnabled(b);
        if (Platform.isLinux()) {
            if (!fileItem.isEnabled() && fileItem.getImage() != null) {
                fileItem.setImage(WidgetFactory2.createDisabledImage(fileItem.getImage()));
            } else {
                fileItem.setImage(IconRegistry2.getIcon(IconKey.FilePicker));
            }
        }
    }

    public void select(ToolLocation location) {
        // Radios set from code do not clear their siblings, so all three are cleared before one is
        // checked.
        bundledButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);
        if (location instanceof BundledLocation) {
            bundledButton.setSelection(true);
        } else if (location instanceof OnPathLocation) {
            pathButton.setSelection(true);
        } else if (location instanceof UserSpecifiedLocation) {
            customButton.setSelection(true);
            setCustomEnabled(true);
            pathText.setText(location.getExecutablePath());
        } else {
            bundledButton.setSelection(true);
        }
    }


    /**
     * Example: with the PATH radio checked, this returns an on-path location for toolName; the
     * bundled branch takes its version from defaultTool. Returns null when no radio is checked, as
     * after clearSelection.
     */
    ToolLocation getSelected(ToolVersion defaultTool) {
        if (bundledButton.getSelection()) {
            return ToolLocator.createBundled(this.toolName, defaultTool);
        } else if (pathButton.getSelection()) {
            return ToolLocator.createOnPath(this.toolName);
        } else if (customButton.getSelection()) {
            return ToolLocator.createUserSpecified(this.toolName, pathText.getText());
        }
        return null;
    }

    /**
     * These names are the executable names passed to ToolLocator, and they match the ones
     * MongoToolsPanel uses for its bundled version lookup.
     */
    static ToolSelector createDump(Composite parent) {
        return new ToolSelector(parent, "mongodump");
    }

    static ToolSelector createRestore(Composite parent) {
        return new ToolSelector(parent, "mongorestore");
    }

    /**
     * Rechecks bundled availability, so enabling never turns on a bundled radio that has no
     * executable; the custom field follows the custom radio.
     */
    public void setEnabled(boolean b) {
        boolean bundledAvailable = ToolLocator.isBundledAvailable(toolName);
        bundledButton.setEnabled(bundledAvailable && b);
        customButton.setEnabled(b);
        setCustomEnabled(customButton.getSelection() && b);
        pathButton.setEnabled(b);
    }

    /**
     * Leaves no radio checked and an empty path, so getSelected returns null until select or a
     * click picks a choice.
     */
    public void clearSelection() {
        bundledButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);
        pathText.setText("");
        bundledButton.setSelection(false);
        setCustomEnabled(false);
    }
}
