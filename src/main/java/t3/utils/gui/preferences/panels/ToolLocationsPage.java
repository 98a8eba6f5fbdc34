package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.mongotools.MongoToolsPanel;
import t3.utils.executable.LocationType;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocationException;
import t3.utils.executable.ToolLocator;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.properties.AppSettings;
import t3.utils.swt.LayoutBuilder;

/**
 * The Tool Locations page: which mongodump and mongorestore the exports and imports run, the
 * bundled ones, the ones on the PATH or executables the user names. A named executable must exist.
 */
public class ToolLocationsPage extends PreferencePage {

    MongoToolsPanel tools;

    public ToolLocationsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setMargins(10, 10).build());
        tools = new MongoToolsPanel(container);
        tools.setDumpSelection(ToolLocator.locateTool("mongodump"));
        tools.setRestoreSelection(ToolLocator.locateTool("mongorestore"));
    }

    @Override
    public ValidationError validate() {
        for (ToolLocation location : new ToolLocation[] { tools.getDumpTool(), tools.getRestoreTool() }) {
            if (location != null && location.getLocationType() == LocationType.USER_SPECIFIED) {
                try {
                    location.resolveExecutable();
                } catch (ToolLocationException e) {
                    return new ValidationError("Invalid " + location.getExecutableName() + " Location",
                            e.getMessage(), tools::setFocus);
                }
            }
        }
        return null;
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
        AppSettings.getInstance().setToolLocation(tools.getDumpTool());
        AppSettings.getInstance().setToolLocation(tools.getRestoreTool());
    }
}
