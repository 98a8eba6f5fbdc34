/*
 * Builds and maintains the application's single global toolbar entirely through static state.
 * initialize stores the window, reads the stored icon, label and visibility preferences, and
 * creates a container composite. It then either adopts the shell's native toolbar or creates one
 * inside the container, and fills it with items. populateItems records the current license edition
 * and a map from each ToolItem to its FeatureMenuEntry, which tooltips read; entries whose license
 * feature is disabled are left out. License changes, icon size changes and label changes all lead
 * to rebuild. initialize must run before any other method, since they all use toolBar and
 * appWindow.
 */
package app.eldanex.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.dialogs.UpgradeDialog;
import t3.transfer.types.TransferType;
import t3.utils.EditionType;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.ProductVariant;
import t3.utils.ToolBarTarget;
import app.utils.connman.Connection3;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.swt.WidgetUtils;

public class GlobalToolBarManager {

    private static final boolean isWindows = t3.utils.Platform.isWindows();
    private static final boolean isLinux = t3.utils.Platform.isLinux();
    private static final boolean isMac = t3.utils.Platform.isMac();
    /**
     * Platform flags are computed once at class load; isModernMac covers three macOS releases, on
     * which the shell's native toolbar is never used.
     */
    private static final boolean isModernMac = t3.utils.Platform.isMacOsMonterey() || t3.utils.Platform.isMacOsVentura() || t3.utils.Platform.isMacOsSonoma();

    /**
     * Extra vertical gap in pixels between a toolbar item and the recent-connections popup: 0 on
     * Windows, 4 elsewhere.
     */
    static final int menuYOffset = isWindows ? 0 : 4;
    private static final int toolBarPadding = 8;
    /**
     * Spacer width on platforms other than modern macOS; addSpacer uses 25 on modern macOS
     * whatever this value is.
     */
    private static final int itemSeparatorWidth = isWindows ? 25 : 10;
    static app.eldanex.gui.AppWindow appWindow;
    /**
     * Holds either the shell's native toolbar or one created in toolBarContainer. A Linux rebuild
     * replaces it, so callers should read it fresh rather than keep a reference.
     */
    static ToolBar toolBar;
    private static Composite toolBarContainer;

    /**
     * Edition recorded by the last populateItems; refreshIfNeeded compares it with the current
     * edition.
     */
    private static t3.common.licensing.LicenseEdition connection;
    /**
     * Set when hiding on older macOS emptied the toolbar, so that showing it again repopulates it.
     */
    private static boolean toolBarHidden;
    /**
     * While swapView has swapped views on older macOS, this holds the toolbar's own "view" field
     * value; it is written back on show or on shell close.
     */
    private static Object savedView;
    /**
     * The tooltip shell last shown; showTooltip disposes it before creating another.
     */
    static DisposableShell tooltip;

    /**
     * Raw map from each ToolItem to its FeatureMenuEntry, rebuilt by every populateItems;
     * separators have no entry, so tooltipText returns null for them.
     */
    private static Map itemActions;
    /**
     * Source identifier passed to the editors and tabs opened from the toolbar.
     */
    private static final String TOOLBAR_ID = "globalToolbar";

    /**
     * Order matters here. loadVisibility sets icon size and labels before any item is built.
     * createContainer must precede createToolBar because a created toolbar is parented in the
     * container. applyVisibility comes last because it works on toolBar.
     */
    public static void initialize(app.eldanex.gui.AppWindow appWindow) {
        GlobalToolBarManager.appWindow = appWindow;
        boolean visible = loadVisibility();
        createContainer();
        createToolBar();
        applyVisibility(visible);
        // The listener is registered only once the toolbar and the recorded edition exist, because
        // refreshIfNeeded reads both.
        t3.utils.LicenseChecker.getChangeListeners().addListener(GlobalToolBarManager::refreshIfNeeded);
    }

    private static void createContainer() {
        // The container fills horizontally but does not grab vertical space; setContainerLayout
        // later replaces its zero margins when no native toolbar is used.
        toolBarContainer = new ThemedComposite(AppWindow.getShell(), SWT.NONE);
        toolBarContainer.setLayoutData(t3.utils.swt.GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(1, 1)
                .setGrabExcessSpace(true, false)
                .build());
        toolBarContainer.setLayout(t3.utils.swt.LayoutBuilder.create()
                .margins(0, 0, 0, 0)
                .build());
    }

    private static void createToolBar() {
        // On modern macOS toolBar is not taken from the shell, so the branch below creates one in
        // the container.
        if (!isModernMac) {
            toolBar = AppWindow.getShell().getToolBar();
        }
        // A null native toolbar means the toolbar is created in the container, with margins and a
        // painted border; otherwise the native one gets dark-mode arrows, shell listeners and the
        // icon menu.
        if (null == toolBar) {
            setContainerLayout();

            paintContainerBorder();
            createSystemToolBar();
        } else {
            toolBar.setForeground(t3.utils.gui.ColorRegistry.getToolBarForeground());

            paintDropdownArrows();

            toolBar.setLayoutData(t3.utils.swt.GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setSpan(1, 1)
                    .setGrabExcessSpace(true, false)
                    .build());

            addShellListeners();
            attachIconMenu(toolBar);
        }

        // The hover and mouse listeners are attached to whichever toolbar was chosen, and items
        // are added only after them.
        toolBar.addMouseTrackListener(new ToolBarHoverListener());

        addToolBarMouseListener();

        populateItems(toolBar);
    }

    /**
     * The border is painted only on Windows and modern macOS. When the toolbar is hidden, the
     * border is drawn in the container's background colour, so it disappears without the listener
     * being removed.
     */
    private static void paintContainerBorder() {
        toolBarContainer.addPaintListener(e -> {
            if (isWindows || isModernMac) {
                Color color = Theme.getColor("smooth-border", t3.utils.gui.ColorRegistry.getColor(203, 202, 203));

                WidgetUtils.drawBorder(e.gc, toolBarContainer, toolBar.isVisible() ? color : toolBarContainer.getBackground(), false, true, false, false);
            }
        });
    }

    /**
     * Modern macOS gets wider margins around the created toolbar than the other platforms.
     */
    private static void setContainerLayout() {
        if (isModernMac) {
            toolBarContainer.setLayout(t3.utils.swt.LayoutBuilder.create()
                    .margins(10, 1, 8, 8)
                    .build());
        } else {
            toolBarContainer.setLayout(t3.utils.swt.LayoutBuilder.create()
                    .margins(0, 0, 4, 4)
                    .build());
        }
    }

    /**
     * In dark mode, a dark arrow image is drawn over every DROP_DOWN item. It sits near the item's
     * right edge, inset by a scaled 5 px, and vertically near the toolbar's middle, with a scaled
     * 2 px nudge on Catalina or earlier and 1 px otherwise. It is drawn into a 9 by 6 area.
     */
    private static void paintDropdownArrows() {
        toolBar.addPaintListener(event -> {
            if (t3.utils.gui.theming.ThemeManager.DarkModeCheck.isActive())
                for (ToolItem item : toolBar.getItems()) {
                    Rectangle bounds = item.getBounds();
                    if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                        Image image = t3.utils.gui.ImageHelper.getImage("t3/utils/Icons8/dark/Dropdown-arrow.png");
                        Rectangle bounds1 = image.getBounds();
                        event.gc.drawImage(image, bounds1.x, bounds1.y, bounds1.width, bounds1.height,
                                bounds.x + bounds.width - bounds1.width - WidgetUtils.scale(5), (toolBar.getBounds().height / 2) - bounds1.height + WidgetUtils.scaleY(t3.utils.Platform.isMacCatalinaOrEarlier() ? 2 : 1), 9, 6);
                    }
                }
        });
    }

    private static void addShellListeners() {
        // Redrawing on every shell resize keeps the painted dropdown arrows in place.
        AppWindow.getShell().addListener(SWT.Resize, event -> toolBar.redraw());
        // On close, any view saved by swapView is written back into the toolbar; reflection
        // failures are ignored.
        AppWindow.getShell().addListener(SWT.Close, event -> {
            if (savedView != null) {
                try {
                    FieldUtils.writeField(toolBar, "view", savedView);
                } catch (Exception iae) {
                    // ok
                }
            }
        });
    }

    private static void addToolBarMouseListener() {
        toolBar.addMouseListener(new ConnectionEntry());
    }

    /**
     * This does nothing without a container. The container is laid out first, and the ROBO variant
     * uses its own toolbar factory. The new toolbar takes the container's background so the two
     * blend.
     */
    private static void createSystemToolBar() {
        if (toolBarContainer == null) {
            return;
        }
        toolBarContainer.layout(true, true);

        if (ProductVariant.ROBO.isEnabled()) {
            toolBar = (ToolBar) t3.utils.swt.WidgetFactory2.ROBO_TOOLBAR.create(toolBarContainer);
        } else {
            toolBar = (ToolBar) t3.utils.swt.WidgetFactory2.TOOLBAR.create(toolBarContainer);
        }

        toolBar.setLayoutData(t3.utils.swt.GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrabExcessSpace(true, true)
                .build());

        toolBar.setBackground(toolBarContainer.getBackground());

        attachIconMenu(toolBar);
    }

    /**
     * addItem calls this for entries flagged showText. On Linux with icons off, the label is built
     * as padding, then the text, then padding; otherwise the text is set as it is.
     */
    private static void setItemText(ToolItem item, String text) {
        if (isLinux && ToolbarIconSettings.isNoIcons()) {
            String padding1 = new String(new char[]{});
            String padding2 = new String(new char[]{});

            String paddedText = padding1 + text + padding2;
            item.setText(paddedText);
        } else {
            item.setText(text);
        }
    }

    /**
     * Skipped once the toolbar is disposed or the window is shutting down. A rebuild happens when
     * the recorded or the current edition is FREE, when either is expired, or when their types
     * differ. For example, a recorded non-free, unexpired edition that is unchanged now causes no
     * rebuild, while a recorded FREE edition rebuilds on every notification.
     */
    public static void refreshIfNeeded() {
        if (WidgetUtils.isDisposed(toolBar) || appWindow.isShuttingDown()) {
            return;
        }

        boolean anyFree = connection.getType() == EditionType.FREE || LicenseChecker.getCurrentEdition().getType() == EditionType.FREE;
        boolean anyExpired = connection.isExpired() || LicenseChecker.getCurrentEdition().isExpired();
        boolean editionChanged = connection.getType() != LicenseChecker.getCurrentEdition().getType();

        boolean needsRebuild = anyFree || anyExpired || editionChanged;
        if (needsRebuild) {
            rebuild();
        }
    }

    /**
     * Items are disposed first, then child controls such as separator controls; the toolbar itself
     * stays.
     */
    public static void disposeItems(ToolBar toolBar) {
        for (ToolItem toolItem : toolBar.getItems()) {
            toolItem.dispose();
        }
        for (Control child : toolBar.getChildren()) {
            child.dispose();
        }
    }

    /**
     * Redraw is suspended on the parent to avoid flicker. On Linux the toolbar itself is disposed
     * and recreated in the container, which replaces the static toolBar, and its height hint is
     * reset. Layout then runs up through the parent, the shell and the status bar, so size changes
     * reach the window.
     */
    private static void rebuild() {
        toolBar.getParent().setRedraw(false);
        disposeItems(toolBar);
        if (isLinux) {
            toolBar.dispose();
            createSystemToolBar();
            GlobalToolBarManager.resetHeight(toolBar);
        }
        populateItems(toolBar);
        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();

        AppWindow.getShell().layout(true, true);
        if (appWindow.getStatusLabel() != null) {
            appWindow.getStatusLabel().getParent().layout(true, true);
        }
        appWindow.refreshLayout();
    }

    /**
     * The edition is recorded first so later refresh checks compare against what these items
     * reflect. A fresh map drops entries for items disposed by a rebuild. addSeparator and
     * addSpacer merge, so an entry skipped for licensing leaves no doubled gap.
     */
    private static void populateItems(ToolBar toolBar) {
        connection = LicenseChecker.getCurrentEdition();
        itemActions = new HashMap();

        addConnectItem(toolBar);

        if (isMac && !isModernMac) {
            // Mac: add a separator item
            new ToolItem(toolBar, SWT.SEPARATOR);
        }

        addSpacer(toolBar);
        addCollectionItems(toolBar);
        addQueryItems(toolBar);
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.QUERY_PROFILER, LicenseFeature.QUERY_PROFILER, IconKey.GlobalToolBarQueryProfiler,
                () -> appWindow.openQueryProfiler()));
        addSeparator(toolBar);

        addSpacer(toolBar);
        addCompareItems(toolBar);

        addSpacer(toolBar);
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.TASKS, LicenseFeature.TASKS, IconKey.GlobalToolBarTasks, () -> appWindow.openTasks()));
        addSeparator(toolBar);

        addImportExportItems(toolBar);

        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.DATAMASKING, LicenseFeature.DATA_MASKING, IconKey.GlobalToolBarDataMasking,
                () -> appWindow.runImport(TransferType.DATA_MASKING)));
        addSeparator(toolBar);
        addMigrationItem(toolBar);

        addUserItems(toolBar);

        // Exactly one of the feedback and upgrade entries is added, depending on the ROBO variant;
        // both have a null feature, so they are never filtered by license.
        if (!ProductVariant.ROBO.isEnabled()) {
            addSpacer(toolBar);
            addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.FEEDBACK, null, IconKey.GlobalToolBarFeedback, () -> {
                Program.launch(t3.utils.support.SupportUrlBuilder.buildTechSupportUrl().toUrl());
            }));
        }

        if (ProductVariant.ROBO.isEnabled()) {
            addSeparator(toolBar);
            addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.WANT_MORE, null, IconKey.GlobalToolBarWantMore, () -> {
                new UpgradeDialog(toolBar.getShell()).open();
            }));
        }
    }

    private static void addUserItems(ToolBar toolBar) {
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.USERS, LicenseFeature.USERS_TAB, IconKey.GlobalToolBarUsers, () -> appWindow.openUsersTabForSelection()));
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.ROLES, LicenseFeature.ROLES_TAB, IconKey.GlobalToolBarRoles, () -> appWindow.openRolesTabForSelection()), true);
    }

    private static void addCompareItems(ToolBar toolBar) {
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.COMPARE, LicenseFeature.COMPARE_AND_SYNC, IconKey.GlobalToolBarDCS, () -> appWindow.runImport(TransferType.DCS)));
        addSeparator(toolBar);

        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.SCHEMA, LicenseFeature.SCHEMA_EXPLORER, IconKey.GlobalToolBarSchema, () -> appWindow.openSchemaView()));
        addSeparator(toolBar);

        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.RESCHEMA, LicenseFeature.RESCHEMA, IconKey.GlobalToolBarReschema, () -> appWindow.runImport(TransferType.RESCHEMA)));
    }

    private static void addQueryItems(ToolBar toolBar) {
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.SQL, LicenseFeature.SQL_QUERY, IconKey.GlobalToolBarSQL, () -> appWindow.getTreeWrapper().openConnectionTab()));
        addSeparator(toolBar);
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.AGGREGATE, LicenseFeature.AGGREGATION_EDITOR, IconKey.GlobalToolBarAggregation, () -> appWindow.openAggregationEditor(TOOLBAR_ID)));
        addSeparator(toolBar);
    }

    private static void addCollectionItems(ToolBar toolBar) {
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.COLLECTION, LicenseFeature.COLLECTION_TAB, IconKey.GlobalToolBarCollection, () -> appWindow.openCollectionOrView(TOOLBAR_ID)));
        addSeparator(toolBar);
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.INTELLISHELL, LicenseFeature.INTELLISHELL, ProductVariant.ROBO.isEnabled() ? IconKey.IntelliShell : IconKey.GlobalToolBarIntelliShell, () -> appWindow.openEditor(TOOLBAR_ID)));
        addSeparator(toolBar);
    }

    private static void addImportExportItems(ToolBar toolBar) {
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.EXPORT, null, ProductVariant.ROBO.isEnabled() ? IconKey.RoboGlobalToolBarExport : IconKey.GlobalToolBarExport, () -> appWindow.runExport(appWindow.getDocumentTabs())), true);
        addSeparator(toolBar);
        addEntry(toolBar, new FeatureMenuEntry(ToolBarTarget.IMPORT, null, ProductVariant.ROBO.isEnabled() ? IconKey.RoboGlobalToolBarImport : IconKey.GlobalToolBarImport, () -> appWindow.runCurrent()), true);
        addSeparator(toolBar);
    }

    /**
     * Text is set only when labels are shown, so with labels off an item carries only its image.
     * showText picks the setItemText path.
     */
    private static ToolItem addItem(ToolBar toolBar, int style, String text, boolean showText) {
        ToolItem item = new ToolItem(toolBar, style);
        if (ToolbarIconSettings.showLabels) {
            if (showText) {
                setItemText(item, text);
            } else {
                item.setText(text);
            }
        }
        return item;
    }

    private static ToolItem addItem(ToolBar toolBar, int style, String text) {
        return addItem(toolBar, style, text, false);
    }

    /**
     * The Connect drop-down is added unconditionally, without any license check. Its entry has no
     * action and is stored only for tooltips; clicks go to ConnectDropDownListener. In ROBO the
     * image differs but the stored icon key stays GlobalToolBarConnect.
     */
    private static void addConnectItem(ToolBar toolBar) {
        ToolItem item = addItem(toolBar, SWT.DROP_DOWN, ToolBarTarget.CONNECT.getName());
        IconKey icon = ProductVariant.ROBO.isEnabled() ? IconKey.CreateNewConnection : IconKey.GlobalToolBarConnect;
        item.setImage(getIconImage(icon));
        FeatureMenuEntry entry = new FeatureMenuEntry(ToolBarTarget.CONNECT, null, IconKey.GlobalToolBarConnect, null);
        itemActions.put(item, entry);
        item.addSelectionListener(new ConnectDropDownListener(item));
    }

    /**
     * A new popup menu is built on every call from the non-null recent connections. An empty list
     * gives a single disabled placeholder item. Each connection shows its display name, a 16 by 16
     * swatch of its colour or an empty image, and an accelerator when it has an action id.
     */
    static void showRecentConnectionsMenu(ToolItem item) {
        Menu menu = new Menu(AppWindow.getShell(), SWT.POP_UP);
        List<Connection3> connections = (List<Connection3>) appWindow.getConnectionApp().getConnectionManager()
                .getRecentConnections()
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (connections.isEmpty()) {
            MenuItem emptyItem = new ContextMenuItem(menu, SWT.PUSH);
            emptyItem.setText("No recent connections");
            emptyItem.setEnabled(false);
        } else {
            // Create a menu item for each available connection
            for (Connection3 connection : connections) {
                ContextMenuItem connectionItem = new ContextMenuItem(menu, SWT.PUSH);
                connectionItem.setText(connection.getDisplayName(true));

                Color color = connection.getSettings().getColor();
                if (color == null) {
                    connectionItem.setEmptyImage();
                } else {
                    connectionItem.setImage(t3.utils.gui.ImageHelper.createColorSwatch(color, 16, 16));
                }

                ActionIds actionId = connection.getActionId();
                if (actionId != null) {
                    ShortcutUtils.setMenuAccelerator(connectionItem, actionId);
                }

                connectionItem.addSelectionListener(new RecentConnectionListener(connection));
            }
        }

        Rectangle bounds = item.getBounds();
        // The menu is placed at the item's left edge and its height plus menuYOffset, converted
        // from toolbar to display coordinates. For example, an item at x 40 with height 30 on
        // macOS gives toolbar point (40, 34).
        Point pt = new Point(bounds.x, bounds.height + menuYOffset);
        pt = toolBar.toDisplay(pt);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }

    /**
     * An entry whose feature is set but not licensed is skipped entirely, so no item, map entry or
     * listener is created for it. An entry with a null feature is always added.
     */
    private static void addEntry(ToolBar toolBar, FeatureMenuEntry entry, boolean showText) {
        LicenseFeature appFeature = entry.getAppFeature();
        if (appFeature != null) {
            if (!LicenseChecker.isFeatureEnabled(appFeature)) {
                return;
            }
        }

        ToolItem item = addItem(toolBar, SWT.PUSH, entry.getTarget().getName(), showText);
        item.setImage(getIconImage(entry.getIcon()));
        itemActions.put(item, entry);
        item.addSelectionListener(new ToolbarClickAction(entry));
    }

    private static void addEntry(ToolBar toolBar, FeatureMenuEntry entry) {
        addEntry(toolBar, entry, false);
    }

    /**
     * The migration drop-down appears only when SQL_MIGRATION is licensed; its stored entry has no
     * action, and ToolbarConvertMenuAction handles clicks.
     */
    private static void addMigrationItem(ToolBar toolBar) {
        if (!LicenseChecker.isFeatureEnabled(LicenseFeature.SQL_MIGRATION)) {
            return;
        }
        ToolItem item = addItem(toolBar, SWT.DROP_DOWN, ToolBarTarget.SQLMIGRATION.getName());
        item.setImage(getIconImage(IconKey.GlobalToolBarSQLMigration));
        itemActions.put(item, new FeatureMenuEntry(ToolBarTarget.SQLMIGRATION, LicenseFeature.SQL_MIGRATION, IconKey.GlobalToolBarSQLMigration, null));
        item.addSelectionListener(new ToolbarConvertMenuAction(item, toolBar));
    }

    /**
     * No separator is added at the start or directly after another separator.
     */
    private static void addSeparator(ToolBar toolBar) {
        int itemCount = toolBar.getItemCount();
        if (itemCount == 0) {
            return;
        }

        ToolItem lastItem = toolBar.getItem(itemCount - 1);

        boolean lastItemIsSeparator = (lastItem.getStyle() & SWT.SEPARATOR) != 0;
        if (lastItemIsSeparator) {
            return;
        }

        // This reads as isWindows || (isLinux && no icons): those platforms get an 8-wide
        // separator and modern macOS a 6-wide one. Other cases, such as Linux with icons or older
        // macOS, add nothing. Each separator control gets the icon menu so right-clicking it still
        // works.
        if (isWindows || isLinux && ToolbarIconSettings.isNoIcons()) {
            attachIconMenu(t3.utils.swt.WidgetUtils.addSeparatorItem(toolBar, 8, true).getControl());
        } else if (isModernMac) {
            attachIconMenu(t3.utils.swt.WidgetUtils.addSeparatorItem(toolBar, 6, false).getControl());
        }
    }

    /**
     * Where the last item is already a separator, it is resized to the spacer width rather than a
     * new one being added. For example, on Windows an 8-wide separator from addSeparator becomes
     * 25 wide.
     */
    private static void addSpacer(ToolBar toolBar) {
        int itemCount = toolBar.getItemCount();
        if (itemCount == 0) {
            return;
        }

        ToolItem lastItem = toolBar.getItem(itemCount - 1);
        int width = isModernMac ? 25 : itemSeparatorWidth;

        boolean lastItemIsSeparator = (lastItem.getStyle() & SWT.SEPARATOR) != 0;
        if (!lastItemIsSeparator) {
            attachIconMenu(t3.utils.swt.WidgetUtils.addSeparatorItem(toolBar, width, !isModernMac).getControl());
        } else {
            // Resize the existing separator
            if (lastItem.getWidth() != width) {
                lastItem.setWidth(width);
            }
        }
    }

    /**
     * Returning null when icons are off leaves items showing only their text.
     */
    public static Image getIconImage(IconKey iconKey) {
        if (ToolbarIconSettings.isNoIcons()) {
            return null;
        }
        // The icon theme hands out the toolbar images by key.
        return IconRegistry2.getIcon(iconKey);
    }

    /**
     * The callback is empty because setIconSize and setShowLabels already rebuild the toolbar.
     */
    private static void attachIconMenu(Control control) {
        showIconMenu(control, true, () -> {
        });
    }

    /**
     * Each call builds one menu per control and reuses it on every right-click, refreshing the
     * check marks from ToolbarIconSettings each time. No menu is created for ROBO or for a null
     * control. The hide entry is added only when addControlToggle is set.
     */
    public static void showIconMenu(Control control, boolean addControlToggle, Runnable onChange) {
        if (control == null) {
            return;
        }

        if (ProductVariant.ROBO.isEnabled()) {
            return;
        }

        Menu menu = new Menu(control.getShell());
        MenuItem menuLargeIcons = new MenuItem(menu, SWT.CHECK);
        menuLargeIcons.setText("Show large icons");
        menuLargeIcons.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.LARGE_ICONS);
            onChange.run();
        });

        MenuItem menuSmallIcons = new MenuItem(menu, SWT.CHECK);
        menuSmallIcons.setText("Show small icons");
        menuSmallIcons.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.SMALL_ICONS);
            onChange.run();
        });

        MenuItem menuNoIcons = new MenuItem(menu, SWT.CHECK);
        menuNoIcons.setText("Don't show icons");
        menuNoIcons.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.NO_ICONS);
            onChange.run();
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem menuShowLabels = new MenuItem(menu, SWT.CHECK);
        menuShowLabels.setText("Show labels");
        menuShowLabels.addListener(SWT.Selection, event -> {
            setShowLabels(menuShowLabels.getSelection());
            onChange.run();
        });

        if (addControlToggle) {
            new MenuItem(menu, SWT.SEPARATOR);

            ContextMenuItem menuHide = new ContextMenuItem(menu, SWT.NONE);
            menuHide.setText("Hide global toolbar");
            menuHide.setAccelerator(ActionIds.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
            menuHide.addListener(SWT.Selection, event -> toggleVisible());
        }

        control.addListener(SWT.MouseUp, event -> {
            if (event.button == 3 /* Right click */) {
                menuLargeIcons.setSelection(ToolbarIconSettings.iconSize == IconSize.LARGE_ICONS);
                menuSmallIcons.setSelection(ToolbarIconSettings.iconSize == IconSize.SMALL_ICONS);
                menuNoIcons.setSelection(ToolbarIconSettings.iconSize == IconSize.NO_ICONS);
                menuShowLabels.setSelection(ToolbarIconSettings.showLabels);
                // The labels toggle is disabled while icons are off, and the no-icons choice is
                // disabled while labels are hidden, so the menu never offers a state with neither.
                menuShowLabels.setEnabled(!ToolbarIconSettings.isNoIcons());
                menuNoIcons.setEnabled(!ToolbarIconSettings.isLabelsHidden());
                menu.setVisible(true);
            }
        });
    }

    public static void resetHeight(ToolBar toolBar) {
        setHeightHint(toolBar, ToolbarIconSettings.getButtonHeight());
    }

    /**
     * The hint is written into the parent's GridData, and other layout data is left untouched; the
     * shell and window are then laid out again so the change takes effect.
     */
    private static void setHeightHint(ToolBar toolBar, int heightHint) {
        Object parentData = toolBar.getParent().getLayoutData();
        if (parentData instanceof GridData) {
            GridData gridData = (GridData) parentData;
            gridData.heightHint = heightHint;
        }

        toolBar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        appWindow.refreshLayout();
    }

    /**
     * Saves the preference, empties or refills the toolbar on older macOS, then shows or hides it.
     * Outside full screen, the shell's bounds are captured and restored so toggling doesn't resize
     * the window. A hint of -1 (SWT.DEFAULT) lets a visible toolbar size itself; hidden, the
     * parent keeps a scaled 5 px strip, or 0 on macOS.
     */
    private static void applyVisibility(boolean visible) {
        saveVisibility(visible);
        updateCollapseState(visible);

        Rectangle bounds = AppWindow.getShell().getFullScreen() ? null : AppWindow.getShell().getBounds();
        toolBar.setVisible(visible);
        if (bounds != null) {
            AppWindow.getShell().setBounds(bounds);
        }

        int heightHint = visible ? -1 : WidgetUtils.scale(isMac ? 0 : 5);

        setHeightHint(toolBar, heightHint);

        if (appWindow.getStatusLabel() != null) {
            appWindow.getStatusLabel().getParent().layout(true, true);
        }
    }

    /**
     * On older macOS, hiding disposes the items and swaps in the container's view; showing after
     * such a hide swaps back and repopulates.
     */
    private static void updateCollapseState(boolean visible) {
        boolean macOS = isMac && !isModernMac;
        if (!visible && macOS) {
            // Mac: empty the toolbar
            disposeItems(toolBar);
            toolBarHidden = true;
            swapView(false);
        } else if (visible && toolBarHidden) {
            swapView(true);
            populateItems(toolBar);
        }
    }

    /**
     * Reports false when the toolbar was never created or is disposed.
     */
    public static boolean isToolBarVisible() {
        if (toolBar == null || toolBar.isDisposed()) {
            return false;
        }

        return toolBar.isVisible();
    }

    /**
     * Redraw is suspended except on Windows. After a hide, an info dialog names the shortcut that
     * brings the toolbar back.
     */
    public static void toggleVisible() {
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }

        if (!isWindows) {
            toolBar.setRedraw(false);
        }
        applyVisibility(!toolBar.isVisible());
        toolBar.setRedraw(true);

        if (!toolBar.isVisible()) {
            // Toolbar has just been hidden, show a prompt informing the user on how to re-enable it
            DialogHelper.INSTANCE.show(AppWindow.getShell(), DialogType.INFO,
                    "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut " + ActionIds.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
        }
    }

    private static void saveVisibility(boolean visible) {
        // Preference is stored as "hidden", hence the inversion
        boolean hidden = !visible;
        t3.utils.properties.AppSettings.getInstance().getWindowSettings().setBoolean("AppWindow.toolbar.hidden", hidden);
    }

    /**
     * ROBO forces its own icon size, labels on and a visible toolbar, ignoring stored preferences.
     * Otherwise the stored icon size is mapped through IconSize.fromInt.
     */
    private static boolean loadVisibility() {
        if (ProductVariant.ROBO.isEnabled()) {
            ToolbarIconSettings.setIconSize(IconSize.ROBO_ICONS);
            ToolbarIconSettings.setShowLabels(true);
            return true;
        }

        IconSize iconSize = IconSize.fromInt(t3.utils.properties.AppSettings.getInstance().getToolbarIconSize());
        ToolbarIconSettings.setIconSize(iconSize);

        boolean showLabels = t3.utils.properties.AppSettings.getInstance().isToolbarShowLabels();
        ToolbarIconSettings.setShowLabels(showLabels);

        // The general setting is stored as "hidden", hence the inversion
        boolean hidden = t3.utils.properties.AppSettings.getInstance().getWindowSettings().getBoolean("AppWindow.toolbar.hidden", false);

        return !hidden;
    }

    /**
     * Reloads icon size and label settings only; the returned visibility is discarded and nothing
     * is rebuilt.
     */
    public static void reloadPrefs() {
        loadVisibility();
    }

    /**
     * Older macOS only. This uses reflection on the toolbar's "view" field: hiding saves the
     * toolbar's own value and writes in the container's, and showing writes the saved value back
     * and clears it. Any reflection failure leaves the widget as it was.
     */
    private static void swapView(boolean show) {
        boolean applicable = !WidgetUtils.isDisposed(toolBar) && isMac && !isModernMac;
        if (!applicable) {
            return;
        }
        try {
            if (!show) {
                Field view = Control.class.getDeclaredField("view");
                view.setAccessible(true);
                savedView = view.get(toolBar);
                Object containerView = view.get(toolBarContainer);
                FieldUtils.writeField(toolBar, "view", containerView);
            } else if (savedView != null) {
                FieldUtils.writeField(toolBar, "view", savedView);
                savedView = null;
            }
        } catch (Exception iae) {
            // ok
        }
    }

    /**
     * No tooltip is shown when the pointer is over no item or over an item without a map entry;
     * otherwise one opens at the pointer's display position, flagged when the item is disabled.
     */
    static void showTooltip(MouseEvent event) {
        hideTooltip();
        ToolItem item = toolBar.getItem(new Point(event.x, event.y));
        if (item == null) {
            return;
        }

        String text = tooltipText(item);
        if (text == null) {
            return;
        }

        tooltip = new DisposableShell(toolBar.toDisplay(event.x, event.y), toolBar.getShell(), text, !item.isEnabled());
    }

    /**
     * Disabled items get an extra sentence naming the minimum edition that enables the tool's
     * feature.
     */
    private static String tooltipText(ToolItem item) {
        FeatureMenuEntry entry = (FeatureMenuEntry) itemActions.get(item);
        if (entry == null) {
            return null;
        }

        ToolBarTarget target = (ToolBarTarget) entry.getTarget();
        LicenseFeature appFeature = entry.getAppFeature();
        return target.getToolTipText() + (item.isEnabled() ? "" : ".\n\n" + "This tool is available from Datavista " + appFeature.minimumEnablingEdition().displayString() + ".");
    }

    /**
     * Disposes the shell but keeps the reference; showTooltip replaces it on the next show.
     */
    public static void hideTooltip() {
        if (tooltip != null) {
            tooltip.dispose();
        }
    }

    /**
     * Both setters store the new setting and rebuild right away; the icon menu reaches them
     * through setIconSize and setShowLabels.
     */
    public static void setIconSize(IconSize iconSize) {
        ToolbarIconSettings.setIconSize(iconSize);
        rebuild();
    }

    public static IconSize getIconSize() {
        return ToolbarIconSettings.iconSize;
    }

    public static void setShowLabels(boolean showLabels) {
        ToolbarIconSettings.setShowLabels(showLabels);
        rebuild();
    }

    /**
     * Reads label visibility from ToolbarIconSettings.
     */
    public static boolean showLabels() {
        return ToolbarIconSettings.isLabelsVisible();
    }
}
