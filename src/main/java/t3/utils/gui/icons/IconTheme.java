package t3.utils.gui.icons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageHelper;

/**
 * Base class for a key-to-resource-path table. Subclasses supply the base path, and images are
 * loaded on request through ImageHelper. Every path is filled in once, in the constructor. Nothing
 * in this class adds or removes entries afterwards, so any later change comes from a subclass
 * touching iconPaths directly.
 */
public abstract class IconTheme {

	/**
	 * Raw map from IconKey to String path. Every read casts the value to String, so anything other
	 * than a String stored here fails with a ClassCastException at lookup time, not at insertion.
	 * Each key holds one path, and a second put for the same key replaces the first.
	 */
	protected Map iconPaths = new HashMap();

	/**
	 * registerIcons runs inside this superclass constructor, before any subclass field
	 * initializers or subclass constructor body have run. An override of getBasePath or
	 * registerIcons that reads subclass instance fields will see their default values (null, 0,
	 * false) at this point. Keep getBasePath free of such fields, or return a constant.
	 */
	public IconTheme() {
		registerIcons();
	}

	/**
	 * Prefix joined directly onto each relative file name with plain string concatenation, with no
	 * separator added. It must therefore end with the separator itself. For example, a base of
	 * "icons/" gives "icons/16x16/Add-color.png" for Add, while "icons" would give
	 * "icons16x16/Add-color.png". It is called once per entry during construction, so it should
	 * return the same value on every call, or entries will end up under different roots.
	 */
	protected abstract String getBasePath();

	/**
	 * Fills iconPaths. Entries are applied in order and a later put for the same key wins, so the
	 * sequence matters whenever a key appears more than once. The helper calls at the start,
	 * middle and end only affect the result for keys they share with the inline entries. A
	 * subclass overriding this method and not calling super gets an empty map unless it registers
	 * its own entries. In that case getImage returns null for every key.
	 */
	protected void registerIcons() {

		// These two groups go in first, so an inline entry below that reused one of their keys
		// would replace their path.
		registerConnectionManagerIcons();
		registerGlobalToolBarIcons();

		// The 14x14 variants here are separate keys from the 16x16 ones further down, for example
		// OpenConnectionsTreeCollection versus Collection. Changing one size does not change the
		// other.
		iconPaths.put(IconKey.OpenConnectionsTreeCollection, getBasePath() + "14x14/Collection-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeCollectionTimeSeries, getBasePath() + "14x14/Collection-timeseries-color.png");
		iconPaths.put(IconKey.CollectionTimeSeries, getBasePath() + "16x16/Collection-timeseries-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeCollectionClustered, getBasePath() + "14x14/Collection-clustered-color.png");
		iconPaths.put(IconKey.CollectionClustered, getBasePath() + "16x16/Collection-clustered-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeConnection, getBasePath() + "14x14/Server-db-connection-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeSQLConnection, getBasePath() + "14x14/Server-db-sql-connection-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeConnectionLock, getBasePath() + "14x14/Server-locked-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeDatabase, getBasePath() + "14x14/Database-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeFolder, getBasePath() + "14x14/Folder-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeGridFsBucket, getBasePath() + "14x14/GridFS-Bucket-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeIndex, getBasePath() + "14x14/Index-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeRoles, getBasePath() + "14x14/Roles-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeUserRole, getBasePath() + "14x14/Roles-green.png");
		iconPaths.put(IconKey.OpenConnectionsTreeUsers, getBasePath() + "14x14/Users-color.png");
		iconPaths.put(IconKey.OpenConnectionsTreeView, getBasePath() + "14x14/Views-color.png");
		// TeamShareInviteFolder and QuickShareInviteFolder are put again near the end of this
		// method with 16x16 files. Because that later put replaces these, lookups for both keys
		// resolve to the 16x16 paths, and the 14x14 paths set here are never returned.
		iconPaths.put(IconKey.TeamShareInviteFolder, getBasePath() + "14x14/Team-share-invite-color.png");
		iconPaths.put(IconKey.QuickShareInviteFolder, getBasePath() + "14x14/Invite-color.png");
		iconPaths.put(IconKey.AggregationQuery, getBasePath() + "14x14/Open-in-aggregation-editor-color.png");
		iconPaths.put(IconKey.IntelliShellTreeIcon, getBasePath() + "14x14/IntelliShell-color.png");
		iconPaths.put(IconKey.SQLQuery, getBasePath() + "14x14/SQL-color.png");
		iconPaths.put(IconKey.DataMaskingTreeIcon, getBasePath() + "14x14/Data-masking-color.png");
		iconPaths.put(IconKey.ReschemaTreeIcon, getBasePath() + "14x14/Reschema-color.png");

		// The 32x32 task icons are distinct keys from the 16x16 Tasks* keys registered below. Both
		// sets must be kept when renaming files.
		iconPaths.put(IconKey.LargeTasksAdd, getBasePath() + "32x32/Tasks-new.png");
		iconPaths.put(IconKey.LargeTasksClone, getBasePath() + "32x32/Tasks-clone.png");
		iconPaths.put(IconKey.LargeTasksEdit, getBasePath() + "32x32/Tasks-edit.png");
		iconPaths.put(IconKey.LargeTasksRemove, getBasePath() + "32x32/Tasks-remove.png");
		iconPaths.put(IconKey.LargeTasksRun, getBasePath() + "32x32/Tasks-run.png");
		iconPaths.put(IconKey.LargeTasksSchedule, getBasePath() + "32x32/Tasks-schedule.png");
		iconPaths.put(IconKey.LargeTasksUnschedule, getBasePath() + "32x32/Tasks-unschedule.png");
		iconPaths.put(IconKey.LargeCross, getBasePath() + "32x32/Cross.png");
		iconPaths.put(IconKey.LargeExclamation, getBasePath() + "32x32/Exclamation.png");
		iconPaths.put(IconKey.LargeTickGreen, getBasePath() + "32x32/Tick-green.png");

		iconPaths.put(IconKey.GridFsBucket, getBasePath() + "16x16/GridFS-Bucket-color.png");
		iconPaths.put(IconKey.View, getBasePath() + "16x16/Views-color.png");
		iconPaths.put(IconKey.Add, getBasePath() + "16x16/Add-color.png");
		iconPaths.put(IconKey.AddBlue, getBasePath() + "16x16/Add-blue.png");
		iconPaths.put(IconKey.AddChildMapping, getBasePath() + "16x16/Add-child-mapping-color.png");
		iconPaths.put(IconKey.AddSiblingMapping, getBasePath() + "16x16/Add-sibling-mapping-color.png");
		iconPaths.put(IconKey.Aggregation, getBasePath() + "16x16/Open-in-aggregation-editor-color.png");
		iconPaths.put(IconKey.MapReduceColor, getBasePath() + "16x16/Map-reduce-color.png");
		iconPaths.put(IconKey.ArrayAdd, getBasePath() + "16x16/Array-add-color.png");
		iconPaths.put(IconKey.ArrayRemove, getBasePath() + "16x16/Array-remove-color.png");
		// The directory name records the pixel size. 24x12 here is wider than tall, unlike the
		// square folders used for most entries.
		iconPaths.put(IconKey.ArrowGray, getBasePath() + "24x12/qt-arrow-gray.png");
		iconPaths.put(IconKey.ArrowWhite, getBasePath() + "24x12/qt-arrow-white.png");
		iconPaths.put(IconKey.AutoCompletionAttributeA, getBasePath() + "16x16/Script-attribute-a-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeC, getBasePath() + "16x16/Script-attribute-c-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeE, getBasePath() + "16x16/Script-attribute-e-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeF, getBasePath() + "16x16/Script-attribute-f-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeI, getBasePath() + "16x16/Script-attribute-i-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeK, getBasePath() + "16x16/Script-attribute-k-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeL, getBasePath() + "16x16/Script-attribute-l-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeM, getBasePath() + "16x16/Script-attribute-m-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeO, getBasePath() + "16x16/Script-attribute-o-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeP, getBasePath() + "16x16/Script-attribute-p-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeT, getBasePath() + "16x16/Script-attribute-t-color.png");
		iconPaths.put(IconKey.AutoCompletionAttributeV, getBasePath() + "16x16/Script-attribute-v-color.png");
		iconPaths.put(IconKey.AutoCompletionFunction, getBasePath() + "16x16/Function-color.png");
		iconPaths.put(IconKey.AutoCompletionGhost, getBasePath() + "16x16/Ghost-color.png");
		iconPaths.put(IconKey.AutoCompletionHashtag, getBasePath() + "16x16/Calendar-color.png");
		iconPaths.put(IconKey.AutoCompletionNew, getBasePath() + "16x16/New-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptBlock, getBasePath() + "16x16/Script-block-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptGlobe, getBasePath() + "16x16/Script-globe-color.png");
		iconPaths.put(IconKey.AutoCompletionScriptImport, getBasePath() + "16x16/Script-import-color.png");
		iconPaths.put(IconKey.AutoCompletionShellHelper, getBasePath() + "16x16/Shell-helper-color.png");
		iconPaths.put(IconKey.AutoCompletionWarning, getBasePath() + "16x16/Script-exclamation-color.png");
		iconPaths.put(IconKey.AutoSuggest, getBasePath() + "16x16/Autosuggest-color.png");
		iconPaths.put(IconKey.BackArrow, getBasePath() + "16x16/Breadcrumb-back-separator.png");
		// Background-status badges live in the 12x12 folder. Their Error and Hourglass file names
		// repeat names used in other size folders, so the directory part is what tells them apart.
		iconPaths.put(IconKey.BackgroundError, getBasePath() + "12x12/Error-color.png");
		iconPaths.put(IconKey.BackgroundErrorOnOK, getBasePath() + "12x12/Error-on-ok-color.png");
		iconPaths.put(IconKey.BackgroundHourglass, getBasePath() + "12x12/Hourglass-color.png");
		iconPaths.put(IconKey.BackgroundHourglassOnError, getBasePath() + "12x12/Hourglass-on-error-color.png");
		iconPaths.put(IconKey.BackgroundRunning, getBasePath() + "12x12/Running-color.png");
		iconPaths.put(IconKey.BackgroundRunningOnError, getBasePath() + "12x12/Running-on-error-color.png");
		// Fixed path that does not go through getBasePath. It resolves to the same file for every
		// subclass, whatever base path that subclass returns.
		iconPaths.put(IconKey.Blank, "t3/utils/blank-16x16.png");
		iconPaths.put(IconKey.Bookmark, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(IconKey.Bookmarked, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(IconKey.Bottom, getBasePath() + "16x16/Bottom.png");
		// No size folder here, so this file sits directly under the base path, unlike nearly every
		// other entry.
		iconPaths.put(IconKey.BreadcrumbSeparator, getBasePath() + "Breadcrumb-separator.png");
		iconPaths.put(IconKey.Broom, getBasePath() + "16x16/Broom-color.png");
		iconPaths.put(IconKey.BroomMultiple, getBasePath() + "16x16/Broom-multiple-color.png");
		iconPaths.put(IconKey.Cancel, getBasePath() + "16x16/Cancel-color.png");
		iconPaths.put(IconKey.ChangeSource, getBasePath() + "16x16/Change-source-color.png");
		iconPaths.put(IconKey.ChangeSourceAlt, getBasePath() + "16x16/Change-source-alt-color.png");
		iconPaths.put(IconKey.ChangeType, getBasePath() + "16x16/Change-type-color.png");
		iconPaths.put(IconKey.Clear, getBasePath() + "16x16/Cleanup-color.png");
		iconPaths.put(IconKey.ClearTabs, getBasePath() + "16x16/Delete-tabs-color.png");
		iconPaths.put(IconKey.ClosePanel, getBasePath() + "16x16/Close-panel-color.png");
		iconPaths.put(IconKey.CogWheel, getBasePath() + "16x16/View-options-dropdown.png");
		iconPaths.put(IconKey.Code, getBasePath() + "16x16/Code-color.png");
		iconPaths.put(IconKey.CollapseLeft, getBasePath() + "16x16/Collapse-left-arrow-color.png");
		iconPaths.put(IconKey.CollapseUp, getBasePath() + "16x16/Collapse-arrow-color.png");
		// Several keys point at the same file. Examples are Collection and
		// OpenConnectionsTreeCollection by name, DocumentAdd and CollectionAdd (both
		// Add-collection-color.png), and Error and Cancel (both Cancel-color.png). Replacing or
		// renaming one such file changes every key that references it.
		iconPaths.put(IconKey.Collection, getBasePath() + "16x16/Collection-color.png");
		iconPaths.put(IconKey.CollectionAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(IconKey.GaltaTor, getBasePath() + "14x14/Collection-history-color.png");
		iconPaths.put(IconKey.CollectionRemove, getBasePath() + "16x16/Remove-collection-color.png");
		iconPaths.put(IconKey.CollectionRename, getBasePath() + "16x16/Rename-collection-color.png");
		iconPaths.put(IconKey.ColorPicker, getBasePath() + "16x16/Choose-colors-round.png");
		iconPaths.put(IconKey.ColorBlue, getBasePath() + "16x16/Color-blue.png");
		iconPaths.put(IconKey.ColorBrown, getBasePath() + "16x16/Color-brown.png");
		iconPaths.put(IconKey.ColorDisabled, getBasePath() + "16x16/Color-disabled.png");
		iconPaths.put(IconKey.ColorGreen, getBasePath() + "16x16/Color-green.png");
		iconPaths.put(IconKey.ColorGrey, getBasePath() + "16x16/Color-grey.png");
		iconPaths.put(IconKey.ColorNone, getBasePath() + "16x16/Color-none.png");
		iconPaths.put(IconKey.ColorPink, getBasePath() + "16x16/Color-pink.png");
		iconPaths.put(IconKey.ColorPurple, getBasePath() + "16x16/Color-purple.png");
		iconPaths.put(IconKey.ColorRed, getBasePath() + "16x16/Color-red.png");
		iconPaths.put(IconKey.ColorTurquoise, getBasePath() + "16x16/Color-turquoise.png");
		iconPaths.put(IconKey.ColorViolet, getBasePath() + "16x16/Color-violet.png");
		iconPaths.put(IconKey.ColorResetToDefault, getBasePath() + "16x16/Reset-to-default-color.png");
		iconPaths.put(IconKey.ColorSameColorsAs, getBasePath() + "16x16/Same-colors-as-color.png");
		iconPaths.put(IconKey.ColorSetToNone, getBasePath() + "16x16/Set-to-none-color.png");
		iconPaths.put(IconKey.ColumnAdd, getBasePath() + "16x16/Column-add-color.png");
		iconPaths.put(IconKey.ColumnHide, getBasePath() + "16x16/Hide-column-color.png");
		iconPaths.put(IconKey.ColumnShow, getBasePath() + "16x16/Show-column-color.png");
		iconPaths.put(IconKey.Connect, getBasePath() + "16x16/Connect-color.png");
		iconPaths.put(IconKey.Copy, getBasePath() + "16x16/Copy-color.png");
		iconPaths.put(IconKey.Count, getBasePath() + "16x16/Count-color.png");
		iconPaths.put(IconKey.CreateNewConnection, getBasePath() + "16x16/Create-new-connection-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeG, getBasePath() + "16x16/Document-attribute-g-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeI, getBasePath() + "16x16/Document-attribute-i-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeK, getBasePath() + "16x16/Document-attribute-k-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeN, getBasePath() + "16x16/Document-attribute-n-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeQ, getBasePath() + "16x16/Document-attribute-q-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeR, getBasePath() + "16x16/Document-attribute-r-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeU, getBasePath() + "16x16/Document-attribute-u-color.png");
		iconPaths.put(IconKey.Cut, getBasePath() + "16x16/Cut-color.png");
		iconPaths.put(IconKey.Database, getBasePath() + "16x16/Database-color.png");
		iconPaths.put(IconKey.DatabaseAdd, getBasePath() + "16x16/Add-database-color.png");
		iconPaths.put(IconKey.DatabaseRemove, getBasePath() + "16x16/Remove-database-color.png");
		iconPaths.put(IconKey.DataMasking, getBasePath() + "16x16/Data-masking-color.png");
		iconPaths.put(IconKey.DataType, getBasePath() + "16x16/Type-other-color.png");
		iconPaths.put(IconKey.DCS, getBasePath() + "16x16/compare-color.png");
		iconPaths.put(IconKey.Deactivate, getBasePath() + "16x16/Deactivate-bw.png");
		iconPaths.put(IconKey.Delete, getBasePath() + "16x16/Delete-color.png");
		iconPaths.put(IconKey.DeselectAll, getBasePath() + "16x16/Deselect-all-color.png");
		iconPaths.put(IconKey.Disabled, getBasePath() + "16x16/Disabled.png");
		iconPaths.put(IconKey.Disconnect, getBasePath() + "16x16/Disconnect-color.png");
		iconPaths.put(IconKey.DisconnectAll, getBasePath() + "16x16/Disconnect-all-color.png");
		iconPaths.put(IconKey.DisconnectOthers, getBasePath() + "16x16/Disconnect-others-color.png");
		iconPaths.put(IconKey.Document, getBasePath() + "16x16/Document-color.png");
		iconPaths.put(IconKey.DocumentAdd, getBasePath() + "16x16/Add-collection-color.png");
		iconPaths.put(IconKey.DocumentEdit, getBasePath() + "16x16/Edit-document-color.png");
		iconPaths.put(IconKey.DocumentView, getBasePath() + "16x16/View-document-color.png");
		iconPaths.put(IconKey.Documents, getBasePath() + "16x16/Documents-color.png");
		// Count and DocumentsCount share Count-color.png.
		iconPaths.put(IconKey.DocumentsCount, getBasePath() + "16x16/Count-color.png");
		iconPaths.put(IconKey.Download, getBasePath() + "16x16/Download-color.png");
		iconPaths.put(IconKey.Download_BW, getBasePath() + "16x16/Download-bw.png");
		iconPaths.put(IconKey.DragAndDropBlue, getBasePath() + "16x16/Drag-and-drop-blue.png");
		iconPaths.put(IconKey.DragRule, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(IconKey.Duplicate, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(IconKey.Edit, getBasePath() + "16x16/Edit-color.png");
		iconPaths.put(IconKey.EditFieldType, getBasePath() + "16x16/Edit-field-type-color.png");
		iconPaths.put(IconKey.Enabled, getBasePath() + "16x16/Enabled.png");
		iconPaths.put(IconKey.Error, getBasePath() + "16x16/Cancel-color.png");
		// ErrorSmall and WandSmall use the 8x8 folder, while Error and Wand use 16x16. The file
		// names match, so only the directory differs.
		iconPaths.put(IconKey.ErrorSmall, getBasePath() + "8x8/Error-color.png");
		iconPaths.put(IconKey.ErrorRedBackground, getBasePath() + "16x16/Cancel-red-bg-color.png");
		iconPaths.put(IconKey.ExcludeMapping, getBasePath() + "16x16/Exclude-mapping-color.png");
		iconPaths.put(IconKey.ExecutionTime, getBasePath() + "16x16/Execution-time-color.png");
		iconPaths.put(IconKey.ExpandDown, getBasePath() + "16x16/Expand-arrow-color.png");
		iconPaths.put(IconKey.ExpandDownDisabled, getBasePath() + "16x16/Expand-arrow-color-disabled.png");
		iconPaths.put(IconKey.ExpandRight, getBasePath() + "16x16/Expand-right-arrow-color.png");
		iconPaths.put(IconKey.Explain, getBasePath() + "16x16/Explain-color.png");
		iconPaths.put(IconKey.ExplainAtCursor, getBasePath() + "16x16/Explain-from-current-cursor-color.png");
		iconPaths.put(IconKey.ExplainFull, getBasePath() + "16x16/Full-explain-color.png");
		iconPaths.put(IconKey.ExplainSelection, getBasePath() + "16x16/Explain-from-current-selection-color.png");
		iconPaths.put(IconKey.Extract, getBasePath() + "16x16/Extract-color.png");
		// Favorite/FavoriteSelected and Bookmark/Bookmarked map to the same two files.
		iconPaths.put(IconKey.Favorite, getBasePath() + "16x16/Favourite-color.png");
		iconPaths.put(IconKey.FavoriteSelected, getBasePath() + "16x16/Favourite-selected-color.png");
		iconPaths.put(IconKey.Field, getBasePath() + "16x16/Field-color.png");
		iconPaths.put(IconKey.FieldAdd, getBasePath() + "16x16/Add-field-color.png");
		iconPaths.put(IconKey.FieldEdit, getBasePath() + "16x16/Edit-field-color.png");
		iconPaths.put(IconKey.FieldRemove, getBasePath() + "16x16/Remove-field-color.png");
		iconPaths.put(IconKey.File, getBasePath() + "16x16/File-color.png");
		iconPaths.put(IconKey.FilePicker, getBasePath() + "16x16/File-picker-color.png");
		iconPaths.put(IconKey.FirstPage, getBasePath() + "16x16/Back-to-start-color.png");
		iconPaths.put(IconKey.FindQueryOptions, getBasePath() + "16x16/Find-query-options-color.png");
		iconPaths.put(IconKey.Flatten, getBasePath() + "16x16/Flatten.png");
		iconPaths.put(IconKey.GenerateDocumentation, getBasePath() + "16x16/Generate-documentation-color.png");
		iconPaths.put(IconKey.HidePassword, getBasePath() + "16x16/Hide-eye-color.png");
		iconPaths.put(IconKey.Help, getBasePath() + "16x16/Help-color.png");
		iconPaths.put(IconKey.HideEmbedded, getBasePath() + "16x16/Hide-embedded-fields-color-v2.png");
		iconPaths.put(IconKey.History, getBasePath() + "16x16/Query-history-color.png");
		iconPaths.put(IconKey.IncludeMapping, getBasePath() + "16x16/Include-mapping-color.png");
		iconPaths.put(IconKey.IncrementalExecution, getBasePath() + "16x16/Incremental-execution-color.png");
		iconPaths.put(IconKey.Index, getBasePath() + "16x16/Index-color.png");
		iconPaths.put(IconKey.Info, getBasePath() + "16x16/Info-color.png");
		iconPaths.put(IconKey.InfoBlueBackground, getBasePath() + "16x16/Info-blue-bg-color.png");
		iconPaths.put(IconKey.InTableSearch, getBasePath() + "16x16/In-table-search-color.png");
		iconPaths.put(IconKey.IntelliShell, getBasePath() + "16x16/IntelliShell-color.png");
		iconPaths.put(IconKey.InsertAsNewDocument, getBasePath() + "16x16/Insert-as-new-document-color.png");
		iconPaths.put(IconKey.Key, getBasePath() + "16x16/Key-color.png");
		iconPaths.put(IconKey.KeyDelete, getBasePath() + "16x16/Key-delete-color.png");
		iconPaths.put(IconKey.LastPage, getBasePath() + "16x16/Advance-to-end-color.png");
		// Layered reuses Duplicate-color.png.
		iconPaths.put(IconKey.Layered, getBasePath() + "16x16/Duplicate-color.png");
		iconPaths.put(IconKey.Lightning, getBasePath() + "16x16/Lightning-color.png");
		iconPaths.put(IconKey.Link, getBasePath() + "16x16/Link-color.png");
		iconPaths.put(IconKey.LinkBlue, getBasePath() + "16x16/Link-blue.png");
		iconPaths.put(IconKey.LinkBreak, getBasePath() + "16x16/Link-break-color.png");
		iconPaths.put(IconKey.LockLocked, getBasePath() + "16x16/Lock-color.png");
		iconPaths.put(IconKey.LockUnlocked, getBasePath() + "16x16/Lock-unlocked-color.png");
		iconPaths.put(IconKey.LogOut, getBasePath() + "16x16/Log-out-color.png");
		iconPaths.put(IconKey.MainDataSet, getBasePath() + "16x16/main-dataset-color.png");
		iconPaths.put(IconKey.MapArrayToRows, getBasePath() + "16x16/Map-array-to-rows-color.png");
		iconPaths.put(IconKey.MapObjectFields, getBasePath() + "16x16/Map-object-fields-color.png");
		iconPaths.put(IconKey.MapSchema, getBasePath() + "16x16/Map-schema-color.png");
		iconPaths.put(IconKey.Move, getBasePath() + "16x16/Move.png");
		iconPaths.put(IconKey.MoveDown, getBasePath() + "16x16/Move-down-color.png");
		iconPaths.put(IconKey.MoveUp, getBasePath() + "16x16/Move-up-color.png");
		iconPaths.put(IconKey.MultiLineEditor, getBasePath() + "16x16/Multiline-editor-color.png");
		iconPaths.put(IconKey.NextPage, getBasePath() + "16x16/Next-color.png");
		iconPaths.put(IconKey.ObjectAdd, getBasePath() + "16x16/Object-add-color.png");
		iconPaths.put(IconKey.ObjectRemove, getBasePath() + "16x16/Object-remove-color.png");
		iconPaths.put(IconKey.OneToMany, getBasePath() + "16x16/One-to-many-color.png");
		iconPaths.put(IconKey.OneToOne, getBasePath() + "16x16/One-to-one-color.png");
		iconPaths.put(IconKey.OneToOneAdd, getBasePath() + "16x16/One-to-one-add-color.png");
		iconPaths.put(IconKey.Open, getBasePath() + "16x16/Open-color.png");
		iconPaths.put(IconKey.OpenFile, getBasePath() + "16x16/Open-file-color.png");
		iconPaths.put(IconKey.OpenTask, getBasePath() + "16x16/Open-task-color.png");
		iconPaths.put(IconKey.OpenInTab, getBasePath() + "16x16/Open-in-tab-color.png");
		iconPaths.put(IconKey.OpenQueryIn, getBasePath() + "16x16/Open-query-in-color.png");
		iconPaths.put(IconKey.Overwrite, getBasePath() + "16x16/Overwrite-color.png");
		iconPaths.put(IconKey.Paste, getBasePath() + "16x16/Paste-color.png");
		iconPaths.put(IconKey.Pin, getBasePath() + "16x16/Pin-color.png");
		iconPaths.put(IconKey.PopOut, getBasePath() + "16x16/Export-color.png");
		iconPaths.put(IconKey.PrevPage, getBasePath() + "16x16/Back-color.png");
		iconPaths.put(IconKey.Privilege, getBasePath() + "16x16/Privilege-color.png");
		// Profile and ProfileBig share a file name in different size folders, 24x24 and 32x32.
		iconPaths.put(IconKey.Profile, getBasePath() + "24x24/Profile.png");
		iconPaths.put(IconKey.ProfileBig, getBasePath() + "32x32/Profile.png");
		iconPaths.put(IconKey.ProgressDotGrey, getBasePath() + "11x11/progress-dot-grey.png");
		iconPaths.put(IconKey.ProgressDotGreen, getBasePath() + "11x11/progress-dot-green.png");
		iconPaths.put(IconKey.PlaceholderAdd, getBasePath() + "16x16/Placeholder-add-color.png");
		iconPaths.put(IconKey.Purchase, getBasePath() + "16x16/Purchase-bw.png");
		iconPaths.put(IconKey.RawShellMode, getBasePath() + "16x16/Raw-shell-color.png");
		iconPaths.put(IconKey.Reactivate, getBasePath() + "16x16/Reactivate-bw.png");
		iconPaths.put(IconKey.Redo, getBasePath() + "16x16/Redo.png");
		iconPaths.put(IconKey.Refresh, getBasePath() + "16x16/Refresh-color.png");
		iconPaths.put(IconKey.RelationshipTypeEmbed, getBasePath() + "16x16/Relationship-type-embed-color.png");
		iconPaths.put(IconKey.Remove, getBasePath() + "16x16/Remove-color.png");
		// RemoveMultiple and ShowRemoveDialog share one file, and so do UpdateMultiple and
		// ShowUpdateDialog.
		iconPaths.put(IconKey.RemoveMultiple, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(IconKey.Renew, getBasePath() + "16x16/Renew-color.png");
		iconPaths.put(IconKey.Replace, getBasePath() + "16x16/Replace-color.png");
		iconPaths.put(IconKey.ReplaceColored, getBasePath() + "16x16/Change-source-alt-blue.png");
		iconPaths.put(IconKey.ReplicaSet, getBasePath() + "16x16/Replica-set-color.png");
		iconPaths.put(IconKey.Reschema, getBasePath() + "16x16/Reschema-color.png");
		iconPaths.put(IconKey.RestartMongoShell, getBasePath() + "16x16/Mongoshell-restart-color.png");
		iconPaths.put(IconKey.RetainTabs, getBasePath() + "16x16/Show-tabs-color.png");
		iconPaths.put(IconKey.Role, getBasePath() + "16x16/Roles-color.png");
		iconPaths.put(IconKey.RoleCustom, getBasePath() + "16x16/Roles-green.png");
		iconPaths.put(IconKey.Run, getBasePath() + "16x16/Run-color.png");
		iconPaths.put(IconKey.RunAtCursor, getBasePath() + "16x16/Run-from-current-cursor-color.png");
		iconPaths.put(IconKey.RunSelection, getBasePath() + "16x16/Run-from-current-selection-color.png");
		iconPaths.put(IconKey.RunRawShell, getBasePath() + "16x16/Run-in-raw-shell-color.png");
		iconPaths.put(IconKey.RunAtCursorRawShell, getBasePath() + "16x16/Run-cursor-in-raw-shell-color.png");
		iconPaths.put(IconKey.RunSelectionRawShell, getBasePath() + "16x16/Run-selected-in-raw-shell-color.png");
		iconPaths.put(IconKey.Save, getBasePath() + "16x16/Save-color.png");
		iconPaths.put(IconKey.SaveAs, getBasePath() + "16x16/Save-as-color.png");
		iconPaths.put(IconKey.SaveAsFile, getBasePath() + "16x16/Save-as-file-color.png");
		iconPaths.put(IconKey.SaveAsTask, getBasePath() + "16x16/Save-as-task-color.png");
		iconPaths.put(IconKey.SchemaExplorer, getBasePath() + "16x16/Schema-explorer-color.png");
		iconPaths.put(IconKey.Script, getBasePath() + "16x16/Script-color.png");
		iconPaths.put(IconKey.Search, getBasePath() + "16x16/Search-color.png");
		iconPaths.put(IconKey.SearchMatchCase, getBasePath() + "16x16/Match-case-color.png");
		iconPaths.put(IconKey.SearchMatchCaseSelected, getBasePath() + "16x16/Match-case-selected-color.png");
		iconPaths.put(IconKey.SearchMatchFullName, getBasePath() + "16x16/Match-full-name-color.png");
		iconPaths.put(IconKey.SearchMatchFullNameSelected, getBasePath() + "16x16/Match-full-name-selected-color.png");
		iconPaths.put(IconKey.SearchNoColor, getBasePath() + "24x24/Search.png");
		iconPaths.put(IconKey.SearchRegex, getBasePath() + "16x16/RegEx-color.png");
		iconPaths.put(IconKey.SearchRegexSelected, getBasePath() + "16x16/RegEx-selected-color.png");
		iconPaths.put(IconKey.SelectAll, getBasePath() + "16x16/Select-all-color.png");
		// Server, ServerSql and ServerLock use the same file names as their 14x14 tree
		// counterparts, but from the 16x16 folder.
		iconPaths.put(IconKey.Server, getBasePath() + "16x16/Server-db-connection-color.png");
		iconPaths.put(IconKey.ServerSql, getBasePath() + "16x16/Server-db-sql-connection-color.png");
		iconPaths.put(IconKey.ServerLock, getBasePath() + "16x16/Server-locked-color.png");
		iconPaths.put(IconKey.ServerPrimary, getBasePath() + "16x16/Server-primary-color.png");
		iconPaths.put(IconKey.ServerSecondary, getBasePath() + "16x16/Server-secondary-color.png");
		iconPaths.put(IconKey.Session, getBasePath() + "16x16/Session-color.png");
		iconPaths.put(IconKey.SetDefault, getBasePath() + "16x16/Set-default-query-color.png");
		iconPaths.put(IconKey.ShowEmbedded, getBasePath() + "16x16/Show-embedded-fields-color-v2.png");
		iconPaths.put(IconKey.ShowInput, getBasePath() + "16x16/Show-input-color.png");
		iconPaths.put(IconKey.ShowLegend, getBasePath() + "16x16/Show-legend-color.png");
		// The 14x17 and 15x15 folders are non-square or odd-sized. These paths must match those
		// directory names exactly.
		iconPaths.put(IconKey.ShowMore, getBasePath() + "14x17/Chevron.png");
		iconPaths.put(IconKey.ShowMoreExpanded, getBasePath() + "15x15/Show-more-tabs-expanded.png");
		iconPaths.put(IconKey.ShowOutput, getBasePath() + "16x16/Show-output-color.png");
		iconPaths.put(IconKey.ShowPassword, getBasePath() + "16x16/View-eye-color.png");
		iconPaths.put(IconKey.ShowRemoveDialog, getBasePath() + "16x16/Show-remove-dialog-color.png");
		iconPaths.put(IconKey.ShowUpdateDialog, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(IconKey.ShowStatusLog, getBasePath() + "16x16/Show-status-log-color.png");
		iconPaths.put(IconKey.Skip, getBasePath() + "16x16/Skip-color.png");
		iconPaths.put(IconKey.SliderDot, getBasePath() + "16x16/Slider-dot.png");
		iconPaths.put(IconKey.SliderDotEnabled, getBasePath() + "16x16/Slider-dot-enabled.png");
		iconPaths.put(IconKey.SliderDotDisabled, getBasePath() + "16x16/Slider-dot-red.png");
		iconPaths.put(IconKey.SmallPinUnpinned, getBasePath() + "15x15/Pin-color.png");
		iconPaths.put(IconKey.SmallPinUnpinnedHovered, getBasePath() + "15x15/Pin-hover-color.png");
		iconPaths.put(IconKey.SmallPinPinned, getBasePath() + "15x15/Pin-pinned-color.png");
		iconPaths.put(IconKey.SmallPinPinnedHovered, getBasePath() + "15x15/Pin-pinned-hover-color.png");
		iconPaths.put(IconKey.SortAscending, getBasePath() + "16x16/Sort-ascending-color.png");
		iconPaths.put(IconKey.SortDescending, getBasePath() + "16x16/Sort-descending-color.png");
		iconPaths.put(IconKey.SplitHorizontally, getBasePath() + "16x16/Split-horizontally-color.png");
		iconPaths.put(IconKey.SplitVertically, getBasePath() + "16x16/Split-vertically-color.png");
		iconPaths.put(IconKey.SQL, getBasePath() + "16x16/SQL-color.png");
		iconPaths.put(IconKey.SQLMigration, getBasePath() + "16x16/migrations-color.png");
		iconPaths.put(IconKey.Success, getBasePath() + "16x16/Success-color.png");
		iconPaths.put(IconKey.Table, getBasePath() + "16x16/Table-color.png");
		iconPaths.put(IconKey.TableCell, getBasePath() + "16x16/Table-element-color.png");
		iconPaths.put(IconKey.TableColumn, getBasePath() + "16x16/Column-color.png");
		iconPaths.put(IconKey.TableLinkOnChild, getBasePath() + "16x16/Table-link-on-child-color.png");
		iconPaths.put(IconKey.TableLinkOnParent, getBasePath() + "16x16/Table-link-on-parent-color.png");
		iconPaths.put(IconKey.TableNotLinked, getBasePath() + "16x16/Table-not-linked-color.png");
		iconPaths.put(IconKey.Tasks, getBasePath() + "16x16/Tasks-color.png");
		iconPaths.put(IconKey.TasksAdd, getBasePath() + "16x16/Tasks-add-new-color.png");
		iconPaths.put(IconKey.TasksEdit, getBasePath() + "16x16/Tasks-edit-color.png");
		iconPaths.put(IconKey.TasksRename, getBasePath() + "16x16/Tasks-rename-color.png");
		iconPaths.put(IconKey.TasksRemove, getBasePath() + "16x16/Tasks-remove-color.png");
		iconPaths.put(IconKey.TasksRun, getBasePath() + "16x16/Tasks-run-color.png");
		iconPaths.put(IconKey.TasksSchedule, getBasePath() + "16x16/Tasks-schedule-color.png");
		iconPaths.put(IconKey.TasksUnschedule, getBasePath() + "16x16/Tasks-schedule-remove-color.png");
		iconPaths.put(IconKey.TextFormat, getBasePath() + "16x16/Text-prose-color.png");
		iconPaths.put(IconKey.TextIndent, getBasePath() + "16x16/Text-indent-color.png");
		iconPaths.put(IconKey.TextIndentRemove, getBasePath() + "16x16/Text-indent-remove-color.png");
		iconPaths.put(IconKey.Tick, getBasePath() + "16x16/Tick-color.png");
		iconPaths.put(IconKey.TickGreen, getBasePath() + "16x16/Tick-green-color.png");
		iconPaths.put(IconKey.Completed, getBasePath() + "16x16/Completed.png");
		iconPaths.put(IconKey.DeclineColour, getBasePath() + "16x16/Decline-color.png");
		iconPaths.put(IconKey.Top, getBasePath() + "16x16/Top.png");
		iconPaths.put(IconKey.Undo, getBasePath() + "16x16/Undo.png");
		iconPaths.put(IconKey.Unwind, getBasePath() + "16x16/Unwind-color.png");
		iconPaths.put(IconKey.UpdateMultiple, getBasePath() + "16x16/Show-update-dialog-color.png");
		iconPaths.put(IconKey.UseLegacyShell, getBasePath() + "16x16/Switch-shell-color.png");
		iconPaths.put(IconKey.User, getBasePath() + "16x16/Users-color.png");
		iconPaths.put(IconKey.UserColor, getBasePath() + "16x16/User-color.png");
		iconPaths.put(IconKey.UserAuth, getBasePath() + "20x16/Connection-auth-color.png");
		iconPaths.put(IconKey.ViewAdd, getBasePath() + "16x16/Views-add-color.png");
		iconPaths.put(IconKey.ViewEdit, getBasePath() + "16x16/Views-edit-color.png");
		iconPaths.put(IconKey.ViewDetails, getBasePath() + "16x16/View-details-color.png");
		iconPaths.put(IconKey.VisualQueryBuilder, getBasePath() + "16x16/Visual-query-builder-color.png");
		iconPaths.put(IconKey.TabPopOut, getBasePath() + "16x16/pop-out.png");
		iconPaths.put(IconKey.TabPopIn, getBasePath() + "16x16/pop-in.png");
		iconPaths.put(IconKey.Wand, getBasePath() + "16x16/Wand-color.png");
		iconPaths.put(IconKey.WandSmall, getBasePath() + "8x8/Wand-color.png");
		iconPaths.put(IconKey.Warning, getBasePath() + "16x16/Warning-color.png");
		// This is the only entry pointing at the 48x48 folder.
		iconPaths.put(IconKey.WarningBig, getBasePath() + "48x48/Warning-big.png");
		iconPaths.put(IconKey.WarningYellowBackground, getBasePath() + "16x16/Warning-yellow-bg-color.png");
		iconPaths.put(IconKey.KeyBullet, getBasePath() + "16x16/Key-bullet-color.png");
		iconPaths.put(IconKey.TabClose, getBasePath() + "15x15/Close.png");
		iconPaths.put(IconKey.TabCloseHover, getBasePath() + "15x15/Close-hover.png");
		iconPaths.put(IconKey.SchemaExplorerChartImprecise, getBasePath() + "32x32/Warning-chart-color.png");
		iconPaths.put(IconKey.CodeFoldingExpandedArrow, getBasePath() + "8x8/Expanded-color.png");
		iconPaths.put(IconKey.CodeFoldingCollapsedArrow, getBasePath() + "8x8/Collapsed-color.png");
		iconPaths.put(IconKey.Exclamation, getBasePath() + "24x24/Exclamation.png");

		// Registration icons are inserted mid-sequence. None of their keys repeat an inline key,
		// so moving this call changes nothing unless a shared key is added later.
		registerRegistrationIcons();

		iconPaths.put(IconKey.SliderArrowPrev, getBasePath() + "40x40/slider-arrow-prev.png");
		iconPaths.put(IconKey.SliderArrowNext, getBasePath() + "40x40/slider-arrow-next.png");
		iconPaths.put(IconKey.SliderArrowPrevHover, getBasePath() + "40x40/slider-arrow-prev-hover.png");
		iconPaths.put(IconKey.SliderArrowNextHover, getBasePath() + "40x40/slider-arrow-next-hover.png");
		// ElementAnnotation and ElementAnnotationWin resolve to the same Windows-style file.
		// ElementAnnotationMac is the only one using the mac file.
		iconPaths.put(IconKey.ElementAnnotation, getBasePath() + "14x14/Note-win-color.png");
		iconPaths.put(IconKey.ElementAnnotationWin, getBasePath() + "14x14/Note-win-color.png");
		iconPaths.put(IconKey.ElementAnnotationMac, getBasePath() + "14x14/Note-mac-color.png");
		iconPaths.put(IconKey.PostInstallBullet, getBasePath() + "16x16/Unselected.png");
		iconPaths.put(IconKey.PostInstallBulletSelected, getBasePath() + "16x16/Selected.png");
		iconPaths.put(IconKey.Local, getBasePath() + "16x16/Local-color.png");
		// Folder icons come after Local. Local (16x16) and LocalFolder (14x14) share the
		// Local-color.png name but sit in different folders.
		registerFolderIcons();
		iconPaths.put(IconKey.TextFormatSmall, getBasePath() + "14x14/Text-prose-color.png");
		iconPaths.put(IconKey.TextIndentSmall, getBasePath() + "14x14/Text-indent-color.png");
		iconPaths.put(IconKey.TextIndentRemoveSmall, getBasePath() + "14x14/Text-indent-remove-color.png");
		iconPaths.put(IconKey.AutoSuggestAlternate, getBasePath() + "16x16/Autosuggest-alt-color.png");
		iconPaths.put(IconKey.HelpAlternate, getBasePath() + "14x14/Help-alt-color.png");
		iconPaths.put(IconKey.QueryCodeResult, getBasePath() + "16x16/Query-code-alt-color.png");
		iconPaths.put(IconKey.FilterColor, getBasePath() + "16x16/Filter-color.png");
		iconPaths.put(IconKey.TaskExport, getBasePath() + "14x14/Export-tool-color.png");
		iconPaths.put(IconKey.TaskImport, getBasePath() + "14x14/Import-tool-color.png");
		iconPaths.put(IconKey.OpenQueryManager, getBasePath() + "16x16/Open-query-manager-color.png");
		iconPaths.put(IconKey.NewQueryIcon, getBasePath() + "16x16/Query-new-color.png");
		// Fixed path outside getBasePath, always under the dark icon set. Subclasses with a
		// different base path still get this exact file.
		iconPaths.put(IconKey.WhiteNextArrow, "t3/utils/Icons8/dark/Breadcrumb-separator.png");
		// These two keys were already put earlier with 14x14 files. These puts replace them, so
		// these 16x16 paths are the ones lookups return. Removing these lines would make the
		// earlier 14x14 entries take effect.
		iconPaths.put(IconKey.TeamShareInviteFolder, getBasePath() + "16x16/Team-share-invite-color.png");
		iconPaths.put(IconKey.QuickShareInviteFolder, getBasePath() + "16x16/Invite-color.png");
		iconPaths.put(IconKey.QueryProfiler, getBasePath() + "16x16/Query-profiler-color.png");
		iconPaths.put(IconKey.LocalFolderBig, getBasePath() + "32x32/Local-resources.png");
		iconPaths.put(IconKey.ManageAccessFolder, getBasePath() + "16x16/Manage-access-color.png");
		iconPaths.put(IconKey.LargeAggregateBookmark, getBasePath() + "32x32/Aggregate.png");
		iconPaths.put(IconKey.LargeScriptBookmark, getBasePath() + "32x32/Intellishell.png");
		// The AI helper and upsell groups run last. If they reused an earlier key, their values
		// would win.
		registerAiHelperIcons();
		registerUpsellIcons();
	}

	/**
	 * Registration and onboarding artwork. The 54x54, 40x40 and 33x35 folders all occur here, so
	 * the size prefix must be kept per entry.
	 */
	private void registerRegistrationIcons() {
		iconPaths.put(IconKey.RegistrationActivationCode, getBasePath() + "54x54/Activation-code.png");
		iconPaths.put(IconKey.RegistrationCompleteRegistration, getBasePath() + "54x54/Complete-registration.png");
		iconPaths.put(IconKey.RegistrationInfo, getBasePath() + "54x54/Info.png");
		iconPaths.put(IconKey.RegistrationInternet, getBasePath() + "54x54/Internet.png");
		iconPaths.put(IconKey.RegistrationLaunch, getBasePath() + "54x54/Launch.png");
		iconPaths.put(IconKey.RegistrationSuccessWithWarning, getBasePath() + "40x40/Success-with-warning.png");
		iconPaths.put(IconKey.RegistrationSuccess, getBasePath() + "40x40/Success.png");
		iconPaths.put(IconKey.RegistrationTroubleshooting, getBasePath() + "54x54/Troubleshooting.png");
		iconPaths.put(IconKey.RegistrationWarningWithOk, getBasePath() + "40x40/Warning-with-ok.png");
		iconPaths.put(IconKey.RegistrationWarning, getBasePath() + "40x40/Warning.png");
		iconPaths.put(IconKey.EmailVerificationWaiting, getBasePath() + "54x54/Email-verification.png");
		iconPaths.put(IconKey.RegistrationGetStartedFireworks, getBasePath() + "33x35/Activation-get-started-fireworks.png");
		iconPaths.put(IconKey.RegistrationGetStartedLicense, getBasePath() + "33x35/Activation-get-started-license.png");
		iconPaths.put(IconKey.RegistrationGetStartedMan, getBasePath() + "33x35/Activation-get-started-man.png");
	}

	/**
	 * Folder and bookmark icons. QueryBookmark (14x14) and Query (16x16) use the same file name in
	 * different folders. TeamSharingFolderBig is the 32x32 counterpart of TeamSharingFolder.
	 */
	private void registerFolderIcons() {
		iconPaths.put(IconKey.TeamSharingFolder, getBasePath() + "14x14/Team-share-color.png");
		iconPaths.put(IconKey.LocalFolder, getBasePath() + "14x14/Local-color.png");
		iconPaths.put(IconKey.QueryBookmark, getBasePath() + "14x14/Query-code-color.png");
		iconPaths.put(IconKey.FolderBookmarks, getBasePath() + "14x14/Folder-bookmark-color.png");
		iconPaths.put(IconKey.FolderConnections, getBasePath() + "14x14/Folder-connections-color.png");
		iconPaths.put(IconKey.FolderSqlConnections, getBasePath() + "14x14/Folder-SQL-connections-color.png");
		iconPaths.put(IconKey.FolderTasks, getBasePath() + "14x14/Folder-tasks-color.png");
		iconPaths.put(IconKey.TeamSharingAddFolder, getBasePath() + "16x16/Team-share-add-color.png");
		iconPaths.put(IconKey.GitSharingFolder, getBasePath() + "16x16/Team-share-add-git-color.png");
		iconPaths.put(IconKey.NewBookmarkFolder, getBasePath() + "16x16/New-group-color.png");
		iconPaths.put(IconKey.LoadBookmark, getBasePath() + "16x16/Bookmark-empty-color.png");
		iconPaths.put(IconKey.Query, getBasePath() + "16x16/Query-code-color.png");
		iconPaths.put(IconKey.TeamSharingFolderBig, getBasePath() + "32x32/Team-share-color.png");
		iconPaths.put(IconKey.ResourceInfoPaneFolder, getBasePath() + "32x32/Open.png");
		iconPaths.put(IconKey.LargeQueryBookmark, getBasePath() + "32x32/Query-code.png");
		iconPaths.put(IconKey.LargeSQLBookmark, getBasePath() + "32x32/SQL.png");
	}

	/**
	 * Global toolbar artwork, mostly 32x32. Many features have Empty, Active and Disabled variants
	 * as separate keys. The Robo* keys and GlobalToolBarWantMore use 16x16 files instead.
	 */
	private void registerGlobalToolBarIcons() {
		iconPaths.put(IconKey.GlobalToolBarConnect, getBasePath() + "32x32/Connect-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarCollection, getBasePath() + "32x32/Collection-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarCollectionEditionTag, getBasePath() + "32x32/Collection-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarIntelliShell, getBasePath() + "32x32/IntelliShell-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSQL, getBasePath() + "32x32/SQL-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSQLEditionTag, getBasePath() + "32x32/SQL-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarSQLEditionTagDisabled, getBasePath() + "32x32/SQL-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarAggregation, getBasePath() + "32x32/Aggregate-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarAggregationEditionTag, getBasePath() + "32x32/Aggregate-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarMapReduce, getBasePath() + "32x32/Map-Reduce-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarImport, getBasePath() + "32x32/Import-Tag-Empty.png");
		iconPaths.put(IconKey.RoboGlobalToolBarImport, getBasePath() + "16x16/Import-tool-color.png");
		iconPaths.put(IconKey.GlobalToolBarExport, getBasePath() + "32x32/Export-Tag-Empty.png");
		iconPaths.put(IconKey.RoboGlobalToolBarExport, getBasePath() + "16x16/Export-tool-color.png");
		iconPaths.put(IconKey.GlobalToolBarReschema, getBasePath() + "32x32/Reschema-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarReschemaEditionTag, getBasePath() + "32x32/Reschema-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarReschemaEditionTagDisabled, getBasePath() + "32x32/Reschema-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarSQLMigration, getBasePath() + "32x32/SQL-Migration-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSQLMigrationEditionTag, getBasePath() + "32x32/SQL-Migration-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarSQLMigrationEditionTagDisabled, getBasePath() + "32x32/SQL-Migration-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarUsers, getBasePath() + "32x32/Users-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarRoles, getBasePath() + "32x32/Roles-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSchema, getBasePath() + "32x32/Schema-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSchemaEditionTag, getBasePath() + "32x32/Schema-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarSchemaEditionTagDisabled, getBasePath() + "32x32/Schema-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarDCS, getBasePath() + "32x32/Compare-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarDCSEditionTag, getBasePath() + "32x32/Compare-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarDCSEditionTagDisabled, getBasePath() + "32x32/Compare-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarTasks, getBasePath() + "32x32/Tasks-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarTasksEditionTag, getBasePath() + "32x32/Tasks-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarFeedback, getBasePath() + "32x32/Feedback-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarDataMasking, getBasePath() + "32x32/Data-Masking-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarDataMaskingEditionTag, getBasePath() + "32x32/Data-Masking-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarDataMaskingEditionTagDisabled, getBasePath() + "32x32/Data-Masking-Tag-Disabled.png");
		iconPaths.put(IconKey.GlobalToolBarResumeTrial, getBasePath() + "32x32/Resume-trial.png");
		iconPaths.put(IconKey.GlobalToolBarWantMore, getBasePath() + "16x16/Want-more.png");
		iconPaths.put(IconKey.GlobalToolBarGoToFree, getBasePath() + "32x32/Back-to-free-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarDisableTrial, getBasePath() + "32x32/End-of-trial-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSearch, getBasePath() + "32x32/Search-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarSearchEditionTag, getBasePath() + "32x32/Search-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarVisualQueryBuilder, getBasePath() + "32x32/Visual-query-builder.png");
		iconPaths.put(IconKey.GlobalToolBarSQLQuery, getBasePath() + "32x32/SQL-query.png");
		iconPaths.put(IconKey.GlobalToolBarSQLImportExport, getBasePath() + "32x32/SQL-export-import.png");
		iconPaths.put(IconKey.GlobalToolBarQueryCode, getBasePath() + "32x32/Query-code.png");
		iconPaths.put(IconKey.GlobalToolBarSQLMigration2, getBasePath() + "32x32/SQL-Migration-2.png");
		iconPaths.put(IconKey.GlobalToolBarKerberos, getBasePath() + "32x32/Kerberos.png");
		iconPaths.put(IconKey.GlobalToolBarQueryProfiler, getBasePath() + "32x32/Query-Profiler-Tag-Empty.png");
		iconPaths.put(IconKey.GlobalToolBarQueryProfilerEditionTag, getBasePath() + "32x32/Query-Profiler-Tag-Active.png");
		iconPaths.put(IconKey.GlobalToolBarQueryProfilerEditionTagDisabled, getBasePath() + "32x32/Query-Profiler-Tag-Disabled.png");
	}

	/**
	 * Connection manager icons. Each 32x32 key with a Robo* twin has a 16x16 alternative. Some
	 * twins reuse general 16x16 files, such as Edit-document-color.png, which also backs
	 * DocumentEdit.
	 */
	private void registerConnectionManagerIcons() {
		iconPaths.put(IconKey.ConnectionManagerClone, getBasePath() + "32x32/Clone.png");
		iconPaths.put(IconKey.ConnectionManagerDelete, getBasePath() + "32x32/Delete.png");
		iconPaths.put(IconKey.ConnectionManagerEdit, getBasePath() + "32x32/Edit.png");
		iconPaths.put(IconKey.RoboConnectionManagerEdit, getBasePath() + "16x16/Edit-document-color.png");
		iconPaths.put(IconKey.ConnectionManagerExportConnection, getBasePath() + "32x32/Export-connection.png");
		iconPaths.put(IconKey.RoboConnectionManagerExportConnection, getBasePath() + "16x16/Export-color.png");
		iconPaths.put(IconKey.ConnectionManagerExportToUri, getBasePath() + "32x32/Export-to-uri.png");
		iconPaths.put(IconKey.RoboConnectionManagerExportToUri, getBasePath() + "16x16/To-URI-color.png");
		iconPaths.put(IconKey.ConnectionManagerImportConnection, getBasePath() + "32x32/Import-connection.png");
		iconPaths.put(IconKey.RoboConnectionManagerImportConnection, getBasePath() + "16x16/Import-color.png");
		iconPaths.put(IconKey.ConnectionManagerNewConnection, getBasePath() + "32x32/New-connection.png");
		iconPaths.put(IconKey.ConnectionManagerNewGroup, getBasePath() + "32x32/New-group-color.png");
		iconPaths.put(IconKey.ConnectionManagerTreeGroup, getBasePath() + "20x16/Folder-color.png");
		iconPaths.put(IconKey.ConnectionManagerTreeServer, getBasePath() + "20x16/Server-db-connection-color.png");
	}

	/**
	 * AI helper icons in three sizes. AiHelperDisabled's file name starts with "AI-" where the
	 * others start with "Ai-". Paths are case-sensitive on case-sensitive filesystems and inside
	 * jars, so the exact spelling must match the resource.
	 */
	private void registerAiHelperIcons() {

		iconPaths.put(IconKey.AiHelperInsertCodeIcon, getBasePath() + "14x14/Ai-helper-insert-code.png");
		iconPaths.put(IconKey.AiHelper, getBasePath() + "16x16/Ai-helper-color.png");
		iconPaths.put(IconKey.AiHelperDisabled, getBasePath() + "16x16/AI-helper-bw.png");
		iconPaths.put(IconKey.AiHelperSettings, getBasePath() + "16x16/Ai-helper-settings.png");
		iconPaths.put(IconKey.AiHelperChat, getBasePath() + "32x32/Ai-helper-chat.png");
		iconPaths.put(IconKey.AiHelperChangePromptData, getBasePath() + "16x16/Change-prompt-data.png");
	}

	/**
	 * Upsell artwork at 32x32. It is inserted last, so a future duplicate key here would override
	 * earlier entries.
	 */
	private void registerUpsellIcons() {

		iconPaths.put(IconKey.DatabaseExportUpsell, getBasePath() + "32x32/Export.png");
		iconPaths.put(IconKey.AiHelperUpsell, getBasePath() + "32x32/Ai-helper.png");
		iconPaths.put(IconKey.QueryProfilerUpsell, getBasePath() + "32x32/Query-profiler.png");
	}

	/**
	 * Defaults to cached loading. Use the two-argument form to bypass the cache.
	 */
	public Image getImage(IconKey key) {
		return getImage(key, true);
	}

	/**
	 * A key with no registered path yields null rather than throwing, via loadImage's null check.
	 * Callers must handle a null Image. Whether a cached image may be disposed by the caller is
	 * decided by ImageHelper, not here.
	 */
	public Image getImage(IconKey key, boolean cache) {
		return loadImage((String) iconPaths.get(key), cache);
	}

	/**
	 * Null path short-circuits to null, so unregistered keys never reach ImageHelper. Any non-null
	 * path, including one naming a missing file, is passed through unchanged, and its outcome
	 * depends on ImageHelper.loadImage.
	 */
	public Image loadImage(String path, boolean cache) {
		if (path == null)
			return null;
		return ImageHelper.loadImage(path, cache);
	}

	/**
	 * Returns the raw registered path, or null for an unregistered key. No file check is done, so
	 * a non-null result does not mean the file exists.
	 */
	public String getPath(IconKey key) {
		return (String) iconPaths.get(key);
	}

	/** Reports icon keys that have no registered path or whose file is missing */
	public void verifyIcons() {
		// Walks every enum constant, so any key added to IconKey without a matching put here is
		// reported.
		for (IconKey key: IconKey.values()) {
			String path = (String)iconPaths.get(key);
			if (path == null) {
				// Output goes to standard output only. Nothing is thrown or returned, so callers
				// cannot detect failures programmatically, and the check never stops startup.
				System.out.println(key.toString() + " not registered");
			} else if (!ImageHelper.fileExists(path)) {
				System.out.println(key.toString() + " not found (" + path + ")");
			}
		}
	}
}
