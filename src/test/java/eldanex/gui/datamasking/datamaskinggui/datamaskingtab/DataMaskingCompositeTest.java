package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetConfigCommand;
import t3.utils.layout.StateStore;
import t3.utils.session.SessionState;
import t3.utils.tree.ConnectionNode;
import testsupport.TestMongoServer;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import stubs.license.LicenseServer;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogMode;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.DialogModel;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;

/** Editing a unit's mapping tree in its editor: moves and removals, undone and redone, in the unit's history. */
class DataMaskingCompositeTest {

    private LicenseServer licenseServer;
    private Shell shell;

    @BeforeEach
    void trialAndShell() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-editor").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    private static List<String> names(MaskingField parent) {
        return parent.getChildFields().stream().map(f -> f.getMongoField().getName()).collect(Collectors.toList());
    }

    @Test
    void movesAndRemovalsAreUndoneAndRedoneAndKeptInHistory() {
        DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
        MaskingField root = unit.getRoot();
        for (String name : List.of("a", "b", "c")) {
            root.addChild(new MaskingField(root, new MongoField(name, List.of(new MongoType(FieldType.STRING)))));
        }
        MaskingField b = root.getChildFields().get(1);
        DataMaskingComposite editor = new DataMaskingComposite(shell, unit);

        editor.getViewer().getViewer().setSelection(new StructuredSelection(b));
        assertTrue(editor.moveDownItem.isEnabled());
        editor.masking.invoke(MoveDownCommand.uuid);
        assertEquals(List.of("a", "c", "b"), names(root));
        assertTrue(editor.masking.canUndo());
        editor.masking.undo();
        assertEquals(List.of("a", "b", "c"), names(root));
        editor.masking.redo();
        assertEquals(List.of("a", "c", "b"), names(root));

        editor.getViewer().getViewer().setSelection(new StructuredSelection(root.getChildFields().get(1)));
        editor.masking.invoke(RemoveMaskingCommand.uuid);
        assertEquals(List.of("a", "b"), names(root));
        assertFalse(editor.masking.canRedo(), "a new edit drops what was undone");
        editor.masking.undo();
        assertEquals(List.of("a", "c", "b"), names(root));

        while (Display.getDefault().readAndDispatch()) {
            // the history view is filled in the UI thread
        }
        String history = editor.getHistoryViewer().getText();
        assertTrue(history.contains("Move down [b]"), history);
        assertTrue(history.contains("Undo: Remove [c]"), history);
    }

    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = button((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void maskingDialogGivesBackTheSettingsItWasOpenedWith() {
        DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
        MaskingField root = unit.getRoot();
        MaskingField salary = new MaskingField(root, new MongoField("salary", List.of(new MongoType(FieldType.NUMBER_INT))));
        root.addChild(salary);
        MappingAction add = MappingAction.create(new MongoType(FieldType.NUMBER_INT), MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, true);
        AddNumericValueInfo info = (AddNumericValueInfo) add.getInfos().get(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
        info.setUseAddFixedPercentage(true);
        info.setAddFixedPercentage(15);
        info.setAddRandomPercentage1(3);
        info.setAddRandomPercentage2(7);
        salary.setTypeMappings(new java.util.LinkedHashSet<>(List.of(add)));

        DialogModel dialog = new DialogModel(shell, List.of(salary), DialogMode.EDIT);
        dialog.setBlockOnOpen(false);
        dialog.open();
        button(dialog.getShell(), "OK").notifyListeners(SWT.Selection, null);

        assertEquals(Window.OK, dialog.getReturnCode());
        MappingAction edited = dialog.getMappingActions().get(0);
        assertEquals(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, edited.getMaskingMethod());
        AddNumericValueInfo kept = (AddNumericValueInfo) edited.getInfos().get(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
        assertTrue(kept.isUseAddFixedPercentage());
        assertEquals(15, kept.getAddFixedPercentage());
        assertEquals(3, kept.getAddRandomPercentage1());
        assertEquals(7, kept.getAddRandomPercentage2());
        assertEquals(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, salary.getMappingActions().iterator().next().getMaskingMethod(),
                "the field itself changes only when the caller applies the result");
    }

    private static MaskingField field(DataMaskingUnit unit, String name) {
        return unit.getRoot().getChildFields().stream().filter(f -> name.equals(f.getMongoField().getName())).findFirst().orElseThrow();
    }

    /** Presses OK in the dialog of that title once it shows. */
    private static void pressOkWhenShown(String title) {
        Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell open : display.getShells()) {
                    if (title.equals(open.getText()) && button(open, "OK") != null) {
                        button(open, "OK").notifyListeners(SWT.Selection, null);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    @Test
    void newConfigurationHoldsTheCollectionsFieldsWithTheirTypesAndIsUndone() {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("hr").getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Rome")),
                    new Document("_id", 2).append("name", 7).append("tags", List.of("a"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.setTreeInput(new ArrayList<>(List.of(ConnectionNode.create(connection))));
            DataMaskingContext context = new DataMaskingContext();
            context.setConnectionId(connection.getId());
            DataMaskingUnit unit = DataMaskingUnit.create(context, "hr", "people");
            MaskingField root = unit.getRoot();
            root.addChild(new MaskingField(root, new MongoField("old", List.of(new MongoType(FieldType.STRING)))));
            DataMaskingComposite editor = new DataMaskingComposite(shell, unit);

            pressOkWhenShown("New Configuration");
            editor.masking.invoke(ResetConfigCommand.uuid);

            // a random sample: the fields and types in the order first seen
            assertEquals(Set.of("_id", "name", "address", "tags"), Set.copyOf(names(unit.getRoot())));
            assertEquals(Set.of(FieldType.STRING, FieldType.NUMBER_INT), field(unit, "name").getMongoField()
                    .getTypes().stream().map(MongoType::getFieldType).collect(Collectors.toSet()));
            MaskingField address = field(unit, "address");
            MaskingField city = (MaskingField) address.getChildren().get(0).getChildren().get(0);
            assertEquals("city", city.getMongoField().getName());
            assertEquals(FieldType.STRING, city.getMongoField().getType().getFieldType());
            editor.masking.undo();
            assertEquals(List.of("old"), names(unit.getRoot()));
            editor.masking.redo();
            assertEquals(4, unit.getRoot().getChildFields().size());
        }
    }

    @Test
    void theTabComesBackFromTheStateTheSessionKeeps() {
        DataMaskingContext context = new DataMaskingContext();
        context.setConnectionId(UUID.randomUUID());
        DataMaskingUnit unit = DataMaskingUnit.create(context, "hr", "people");
        MaskingField root = unit.getRoot();
        MaskingField email = new MaskingField(root, new MongoField("email", List.of(new MongoType(FieldType.STRING))));
        root.addChild(email);
        email.setTypeMappings(new java.util.LinkedHashSet<>(List.of(
                MappingAction.create(new MongoType(FieldType.STRING), MaskingMethod.MASK_ENTIRE_STRING, true))));
        DataMaskingTab tab = new DataMaskingTab(shell, new DataMaskingTab2(name -> null, List.of(unit)));

        // as the session writes it and reads it back
        Map<String, Object> saved = new LinkedHashMap<>(Document.parse(new Document(tab.getStateDescriptor().toMap()).toJson()));
        saved.put("class", tab.getStateDescriptor().getClass().getName());
        Object restored = SessionState.rebuild(saved).create(new StateStore("parent", shell));

        DataMaskingUnit back = ((DataMaskingTab) restored).tab2.getUnits().get(0);
        assertEquals("hr.people", back.getDatabaseName() + "." + back.getCollectionName());
        assertEquals(context.getConnectionId(), back.getContext().getConnectionId());
        assertEquals(MaskingMethod.MASK_ENTIRE_STRING, back.getRoot().getChildFields().get(0).getMappingActions()
                .iterator().next().getMaskingMethod());
    }

    @Test
    void theBooleanPanelSubstitutesTheValueChosen() {
        DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
        MaskingField active = new MaskingField(unit.getRoot(), new MongoField("active", List.of(new MongoType(FieldType.BOOLEAN))));
        unit.getRoot().addChild(active);
        active.setTypeMappings(new java.util.LinkedHashSet<>(List.of(MappingAction.create(new MongoType(FieldType.BOOLEAN),
                MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, true))));

        DialogModel dialog = new DialogModel(shell, List.of(active), DialogMode.EDIT);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Button falseButton = button(dialog.getShell(), "false");
        button(dialog.getShell(), "true").setSelection(false);
        falseButton.setSelection(true);
        falseButton.notifyListeners(SWT.Selection, null);
        button(dialog.getShell(), "OK").notifyListeners(SWT.Selection, null);

        MappingAction chosen = dialog.getMappingActions().get(0);
        assertEquals(false, chosen.mask(true, new java.util.Random()));
    }

    @Test
    void theFixedDatePanelKeepsTheDateChosenInAnotherLanguage() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
            MaskingField born = new MaskingField(unit.getRoot(), new MongoField("born", List.of(new MongoType(FieldType.DATE))));
            unit.getRoot().addChild(born);
            born.setTypeMappings(new java.util.LinkedHashSet<>(List.of(MappingAction.create(new MongoType(FieldType.DATE),
                    MaskingMethod.FIXED_DATE, true))));

            DialogModel dialog = new DialogModel(shell, List.of(born), DialogMode.EDIT);
            dialog.setBlockOnOpen(false);
            dialog.open();
            org.eclipse.swt.widgets.DateTime date = dateTime(dialog.getShell());
            date.setDate(2021, 5, 15);
            date.notifyListeners(SWT.Selection, null);
            button(dialog.getShell(), "OK").notifyListeners(SWT.Selection, null);

            FixedDateInfo info = (FixedDateInfo) dialog.getMappingActions().get(0).getInfos().get(MaskingMethod.FIXED_DATE);
            java.util.Calendar chosen = java.util.Calendar.getInstance();
            chosen.setTime(info.getFixedDate());
            assertEquals(2021, chosen.get(java.util.Calendar.YEAR));
            assertEquals(5, chosen.get(java.util.Calendar.MONTH));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** The date picker (not the time picker) of the dialog. */
    private static org.eclipse.swt.widgets.DateTime dateTime(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.DateTime && (child.getStyle() & SWT.TIME) == 0 && child.isVisible()) {
                return (org.eclipse.swt.widgets.DateTime) child;
            }
            if (child instanceof Composite) {
                org.eclipse.swt.widgets.DateTime found = dateTime((Composite) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
