package t3.utils.gui.dialogs.preferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.ad.migration.PreferencesReset;
import t3.utils.gui.a.c.b.SettingsPage;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.pages.SetupPage;
import t3.utils.gui.preferences.panels.AccountPreferencesPage;
import t3.utils.gui.preferences.panels.AiProviderPreferencesPage;
import t3.utils.gui.preferences.panels.CollectionHistoryPage;
import t3.utils.gui.preferences.panels.ColorsPreferencePage;
import t3.utils.gui.preferences.panels.QueryPreferencesPage;
import t3.utils.gui.preferences.panels.ShortcutsPage;
import t3.utils.gui.preferences.panels.TableViewConfigPage;
import t3.utils.gui.preferences.panels.ToolLocationsPage;
import t3.utils.gui.preferences.panels.ViewOptionsPage;
import t3.utils.properties.AppSettings;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The preferences dialog: the pages' titles on the left, the chosen page on the right. A page is
 * built the first time it is shown. OK checks every built page and, when all are valid, saves
 * them; the first invalid page is shown with its message and the focus on the field at fault.
 * The dialog opens on the page asked for; a page this build does not have opens the first page.
 * Reset Preferences puts the edited preferences back to their defaults.
 */
public class ProxySettings extends BaseDialog {

    /** The title of the page of the network proxy. */
    static final String PROXY_PAGE = "Proxy";
    static final String SHORTCUTS_PAGE = "Keyboard Shortcuts";
    static final String TOOLS_PAGE = "Tool Locations";
    private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;

    private final Map<String, Function<Composite, PreferencePage>> factories = new LinkedHashMap<>();
    private final Map<String, PreferencePage> built = new LinkedHashMap<>();
    private final String initialPage;
    private List titles;
    private Composite pages;
    private StackLayout stack;

    ProxySettings(Shell parent, String initialPage) {
        super(parent, true);
        this.initialPage = initialPage;
        setDialogTitle("Preferences");
        factories.put(PROXY_PAGE, ProxyPreferencesPage::new);
        factories.put("Query", QueryPreferencesPage::new);
        factories.put("AI Helper", AiProviderPreferencesPage::new);
        factories.put(SettingsPage.COLORS.getTitle(), ColorsPreferencePage::new);
        factories.put(SettingsPage.TREE_VIEW.getTitle(), ViewOptionsPage::treeView);
        factories.put(SettingsPage.TABLE_VIEW.getTitle(), TableViewConfigPage::new);
        factories.put(SettingsPage.JSON_VIEW_EDITORS.getTitle(), ViewOptionsPage::jsonViewAndEditors);
        factories.put(SHORTCUTS_PAGE, ShortcutsPage::new);
        factories.put(TOOLS_PAGE, ToolLocationsPage::new);
        factories.put(t3.utils.gui.dialogs.preferences.pages.PreferencePage.COLLECTION_HISTORY.getTitle(),
                CollectionHistoryPage::new);
        factories.put(SetupPage.PROFILE_AND_LICENSE.getTitle(), AccountPreferencesPage::new);
    }

    /** Opens the preferences on a page about how documents are shown. */
    public static int open(Shell shell, SettingsPage page) {
        return openOn(shell, page.getTitle());
    }

    /** Opens the preferences on a page about the user's setup. */
    public static int open(Shell shell, SetupPage page) {
        return openOn(shell, page.getTitle());
    }

    public static int openPreferencesPage(Shell shell, t3.utils.gui.dialogs.preferences.pages.PreferencePage page) {
        return openOn(shell, page.getTitle());
    }

    /** Opens the preferences on the page of the network proxy. */
    public static int openProxyPage(Shell shell) {
        return openOn(shell, PROXY_PAGE);
    }

    /** Opens the preferences on the page with the title. */
    static int openOn(Shell shell, String title) {
        return new ProxySettings(shell, title).open();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setColumns(2).setMargins(10, 10).build());
        titles = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData titlesData = new GridData(SWT.FILL, SWT.FILL, false, true);
        titlesData.widthHint = WidgetUtils.scaleWidth(160);
        titles.setLayoutData(titlesData);
        factories.keySet().forEach(titles::add);

        pages = new Composite(area, SWT.NONE);
        GridData pagesData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pagesData.widthHint = WidgetUtils.scaleWidth(520);
        pagesData.heightHint = WidgetUtils.scaleHeight(400);
        pages.setLayoutData(pagesData);
        stack = new StackLayout();
        pages.setLayout(stack);
        titles.addListener(SWT.Selection, e -> {
            if (titles.getSelectionIndex() >= 0) {
                show(titles.getItem(titles.getSelectionIndex()));
            }
        });

        String first = factories.containsKey(initialPage) ? initialPage : factories.keySet().iterator().next();
        if (!first.equals(initialPage)) {
            Logger.info("No preference page \"" + initialPage + "\"; opening \"" + first + "\"");
        }
        titles.setSelection(titles.indexOf(first));
        show(first);
        return area;
    }

    private void show(String title) {
        PreferencePage page = built.computeIfAbsent(title, t -> factories.get(t).apply(pages));
        stack.topControl = page.getControl();
        pages.layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, RESET_ID, "Reset Preferences", false);
        super.createButtonsForButtonBar(parent);
    }

    /** Reset Preferences puts what the pages edit back to the defaults, once the user agrees. */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == RESET_ID) {
            if (MessageDialogs.confirm(getShell(), "Reset Preferences",
                    "Reset the preferences to their defaults? This closes the preferences.")) {
                PreferencesReset.resetPreferences(AppSettings.getInstance());
                AppSettings.getInstance().save();
                setReturnCode(CANCEL);
                close();
            }
            return;
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        for (Map.Entry<String, PreferencePage> entry : built.entrySet()) {
            ValidationError error = entry.getValue().validate();
            if (error != null) {
                titles.setSelection(titles.indexOf(entry.getKey()));
                show(entry.getKey());
                MessageDialogs.showError(getShell(), error.getTitle(), error.getMessage());
                error.focus();
                return;
            }
        }
        built.values().forEach(PreferencePage::performOk);
        AppSettings.getInstance().save();
        super.okPressed();
    }
}
