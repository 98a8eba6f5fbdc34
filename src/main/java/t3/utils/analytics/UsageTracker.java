package t3.utils.analytics;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.usage.DocumentEventListener;
import t3.utils.usage.UsageEvent;

/**
 * Records what the user does, for product statistics and for the quickstart page, which marks
 * features as tried. Each event has a name and a document of properties, to which the
 * application version and licence type are added. Events go to the debug log and to the
 * registered listeners; a listener only hears events that have a {@link UsageEvent} constant of
 * the same name. Nothing is sent over the network from here.
 */
public enum UsageTracker {
    INSTANCE;

    private final List<DocumentEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> reportedCollections = ConcurrentHashMap.newKeySet();
    private volatile String appVersion;
    private volatile String licenseType;

    public void addListener(DocumentEventListener listener) {
        listeners.add(listener);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * Collection statistics are reported once per collection and session: the first call for an
     * id returns false and marks it, later calls return true.
     */
    public boolean isCollectionDataAlreadySent(String collectionId) {
        return !reportedCollections.add(collectionId);
    }

    public void logDocumentCount(Object collection, int count) {
        track("DOCUMENT_COUNT", "collection", collection, "count", count);
    }

    /**
     * Opens the bookmark dialog through the supplier and records whether a bookmark was saved.
     *
     * @return whether the dialog saved a bookmark
     */
    public boolean logBookmarkAdded(Object querySource, Object bookmarkSource, BooleanSupplier openDialog) {
        boolean saved = openDialog.getAsBoolean();
        track("BOOKMARK_ADDED", "querySource", querySource, "bookmarkSource", bookmarkSource, "saved", saved);
        return saved;
    }

    public void logAiHelperOpened(String source) {
        track("AI_HELPER_OPENED", "source", source);
    }

    public void logBookmarkApplied(Object queryKind, Object entryPoint) {
        track("BOOKMARK_APPLIED", "queryKind", queryKind, "entryPoint", entryPoint);
    }

    public void logBookmarkEdited(Object queryKind, Object actionSource, Object result) {
        track("BOOKMARK_EDITED", "queryKind", queryKind, "actionSource", actionSource, "result", result);
    }

    public void logBookmarkExecuted(String tabName, boolean modified) {
        track("BOOKMARK_EXECUTED", "tabName", tabName, "modified", modified);
    }

    public void logEditBookmarkOpened(Object queryKind, Object actionSource) {
        track("EDIT_BOOKMARK_OPENED", "queryKind", queryKind, "actionSource", actionSource);
    }

    public void logClickOnToolbarIcon(Object toolbarItem) {
        track("CLICK_ON_TOOLBAR_ICON", "toolbarItem", toolbarItem);
    }

    public void logColorCodeConnection() {
        track("COLOR_CODE_CONNECTION");
    }

    public void logConnected(Object connection, Object source, boolean successful) {
        track("CONNECTED", "connection", connection, "source", source, "successful", successful);
    }

    public void logDisconnected(Object connection) {
        track("DISCONNECTED", "connection", connection);
    }

    public void logCopyAndPasteItemBetweenConnections() {
        track("COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS");
    }

    public void logDataMaskingCmdExecuted(Object task, Object command) {
        track("DATA_MASKING_CMD_EXECUTED", "task", task, "command", command);
    }

    public void logDataMaskingOpened() {
        track("DATA_MASKING_OPENED");
    }

    public void logDisabledQueryAssist() {
        track("DISABLED_QUERY_ASSIST");
    }

    public void logEnabledQueryAssist() {
        track("ENABLED_QUERY_ASSIST");
    }

    public void logEmailVerificationBannerOpened(Object origin) {
        track("EMAIL_VERIFICATION_BANNER_OPENED", "origin", origin);
    }

    public void logExecutedExport(Object exportRequest, Object executedUnits) {
        track("EXECUTED_EXPORT", "exportRequest", exportRequest, "executedUnits", executedUnits);
    }

    public void logExecutedImport(String format, boolean incremental) {
        track("EXECUTED_IMPORT", "format", format, "incremental", incremental);
    }

    public void logExecutedMigrationFromSql(Object dialect) {
        track("EXECUTED_MIGRATION_FROM_SQL", "dialect", dialect);
    }

    public void logExecutedMigrationToSql(Object target, int unitCount, long resumableCount) {
        track("EXECUTED_MIGRATION_TO_SQL", "target", target, "unitCount", unitCount, "resumableCount", resumableCount);
    }

    public void logExecutedQueryInSqlTab(String resultTab, String viewMode, String scope) {
        track("EXECUTED_QUERY_IN_SQL_TAB", "resultTab", resultTab, "viewMode", viewMode, "scope", scope);
    }

    public void logExplainExecuted(Object source) {
        track("EXPLAIN_EXECUTED", "source", source);
    }

    public void logExplainFailed(Object source) {
        track("EXPLAIN_FAILED", "source", source);
    }

    public void logFailedReadingServerBuildInfo(String errorMessage) {
        track("FAILED_READING_SERVER_BUILD_INFO", "errorMessage", errorMessage);
    }

    public void logFailedReadingServerStatus(String errorMessage) {
        track("FAILED_READING_SERVER_STATUS", "errorMessage", errorMessage);
    }

    public void logServerBuildInfoSuccessful() {
        track("SERVER_BUILD_INFO_SUCCESSFUL");
    }

    public void logServerStatusSuccessful() {
        track("SERVER_STATUS_SUCCESSFUL");
    }

    public void logFeatureTourUsage(Object tourType, Object stepDurations) {
        track("FEATURE_TOUR_USAGE", "tourType", tourType, "stepDurations", stepDurations);
    }

    public void logGaltaTorEnabledViaSuggestDialog() {
        track("GALTA_TOR_ENABLED_VIA_SUGGEST_DIALOG");
    }

    public void logGaltaTorRestoreOperationInit(long documentCount) {
        track("GALTA_TOR_RESTORE_OPERATION_INIT", "documentCount", documentCount);
    }

    public void logGaltaTorTreeItemClick() {
        track("GALTA_TOR_TREE_ITEM_CLICK");
    }

    public void logHackoladeSqlMigrationStarted() {
        track("HACKOLADE_SQL_MIGRATION_STARTED");
    }

    public void logCreateIndex() {
        track("INDEX_CREATE");
    }

    public void logDropAndRecreateIndex() {
        track("INDEX_DROP_AND_RECREATE");
    }

    public void logIndexAdd() {
        track("INDEX_ADD");
    }

    public void logIndexCopy() {
        track("INDEX_COPY");
    }

    public void logIndexDrop() {
        track("INDEX_DROP");
    }

    public void logIndexHide() {
        track("INDEX_HIDE");
    }

    public void logIndexModify() {
        track("INDEX_MODIFY");
    }

    public void logIndexOpen() {
        track("INDEX_OPEN");
    }

    public void logIndexPaste() {
        track("INDEX_PASTE");
    }

    public void logIndexUnHide() {
        track("INDEX_UN_HIDE");
    }

    public void logInlineEditStarted() {
        track("INLINE_EDIT_STARTED");
    }

    public void logIntelliShellScriptTabOpened() {
        track("INTELLI_SHELL_SCRIPT_TAB_OPENED");
    }

    public void logOpenExportTab(Object exportSources, Object format, Object mongodumpRoot) {
        track("OPEN_EXPORT_TAB", "exportSources", exportSources, "format", format, "mongodumpRoot", mongodumpRoot);
    }

    public void logOpenedAggregationScreen(Object source) {
        track("OPENED_AGGREGATION_SCREEN", "source", source);
    }

    public void logOpenedCollectionView(Object source) {
        track("OPENED_COLLECTION_VIEW", "source", source);
    }

    public void logOpenedCollectionView() {
        track("OPENED_COLLECTION_VIEW");
    }

    public void logOpenedCollectionViewCustomPageSize() {
        track("OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE");
    }

    public void logOpenedConnectionFromMyConnectionResources() {
        track("OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES");
    }

    public void logOpenedCreateView() {
        track("OPENED_CREATE_VIEW");
    }

    public void logOpenedCurrentOps() {
        track("OPENED_CURRENT_OPS");
    }

    public void logOpenedDataCompareAndSync() {
        track("OPENED_DATA_COMPARE_AND_SYNC");
    }

    public void logOpenedEditView() {
        track("OPENED_EDIT_VIEW");
    }

    public void logOpenedFileInSqlTab(Object fileType) {
        track("OPENED_FILE_IN_SQL_TAB", "fileType", fileType);
    }

    public void logOpenedGridFsTab() {
        track("OPENED_GRID_FS_TAB");
    }

    public void logOpenedIndexTab() {
        track("OPENED_INDEX_TAB");
    }

    public void logOpenedIntelliShell(Object source) {
        track("OPENED_INTELLI_SHELL", "source", source);
    }

    public void logOpenedMapReduceScreen() {
        track("OPENED_MAP_REDUCE_SCREEN");
    }

    public void logOpenedMigrationFromSqlTab() {
        track("OPENED_MIGRATION_FROM_SQL_TAB");
    }

    public void logOpenedMigrationToSqlTab() {
        track("OPENED_MIGRATION_TO_SQL_TAB");
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        track("OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART_PAGE");
    }

    public void logOpenedQueryCodeTab(String tabName, String language) {
        track("OPENED_QUERY_CODE_TAB", "tabName", tabName, "language", language);
    }

    public void logOpenedReferenceView() {
        track("OPENED_REFERENCE_VIEW");
    }

    public void logOpenedRolesTab() {
        track("OPENED_ROLES_TAB");
    }

    public void logOpenedSchemaExplorer() {
        track("OPENED_SCHEMA_EXPLORER");
    }

    public void logOpenedSqlImportTab() {
        track("OPENED_SQL_IMPORT_TAB");
    }

    public void logOpenedSqlTab(Object source) {
        track("OPENED_SQL_TAB", "source", source);
    }

    public void logOpenedStoredJsManager() {
        track("OPENED_STORED_JS_MANAGER");
    }

    public void logOpenedUsersTab() {
        track("OPENED_USERS_TAB");
    }

    public void logOpenedViewView() {
        track("OPENED_VIEW_VIEW");
    }

    public void logOpenedVisualQueryBuilder(String source) {
        track("OPENED_VISUAL_QUERY_BUILDER", "source", source);
    }

    public void logQueryCodeSwitchComboLanguage(String tabName, String previousLanguage, String language) {
        track("QUERY_CODE_SWITCH_COMBO_LANGUAGE", "tabName", tabName, "previousLanguage", previousLanguage, "language", language);
    }

    public void logQueryProfilerFromConnectionTreeCollection() {
        track("QUERY_PROFILER_FROM_CONNECTION_TREE_COLLECTION");
    }

    public void logQueryProfilerFromConnectionTreeDatabase() {
        track("QUERY_PROFILER_FROM_CONNECTION_TREE_DATABASE");
    }

    public void logQueryProfilerFromShellMenuDatabase() {
        track("QUERY_PROFILER_FROM_SHELL_MENU_DATABASE");
    }

    public void logQueryProfilerOpenExplainPlan() {
        track("QUERY_PROFILER_OPEN_EXPLAIN_PLAN");
    }

    public void logQueryProfilerOpenedInReplicaset() {
        track("QUERY_PROFILER_OPENED_IN_REPLICASET");
    }

    public void logQueryProfilerOpenedInReplicasetDirectConnection() {
        track("QUERY_PROFILER_OPENED_IN_REPLICASET_DIRECT_CONNECTION");
    }

    public void logQueryProfilerOpenedInShardedCluster() {
        track("QUERY_PROFILER_OPENED_IN_SHARDED_CLUSTER");
    }

    public void logQueryProfilerOpenedInStandaloneServer() {
        track("QUERY_PROFILER_OPENED_IN_STANDALONE_SERVER");
    }

    public void logQueryProfilerWithEditOnly() {
        track("QUERY_PROFILER_WITH_EDIT_ONLY");
    }

    public void logQueryProfilerWithNoPermission() {
        track("QUERY_PROFILER_WITH_NO_PERMISSION");
    }

    public void logQueryProfilerWithViewAndEdit() {
        track("QUERY_PROFILER_WITH_VIEW_AND_EDIT");
    }

    public void logQueryProfilerWithViewOnly() {
        track("QUERY_PROFILER_WITH_VIEW_ONLY");
    }

    public void logQuickShareAcceptInvite(boolean quickShare, Object itemType, boolean accepted, boolean all) {
        track("QUICK_SHARE_ACCEPT_INVITE", "quickShare", quickShare, "itemType", itemType, "accepted", accepted, "all", all);
    }

    public void logQuickShareRejectInvite(boolean quickShare, Object itemType, boolean rejected, boolean all) {
        track("QUICK_SHARE_REJECT_INVITE", "quickShare", quickShare, "itemType", itemType, "rejected", rejected, "all", all);
    }

    public void logRefreshServerResourcesClicked() {
        track("REFRESH_SERVER_RESOURCES_CLICKED");
    }

    public void logRunTaskUnits(Object taskType, String taskName, boolean scheduled) {
        track("RUN_TASK_UNITS", "taskType", taskType, "taskName", taskName, "scheduled", scheduled);
    }

    public void logUpdateDownload(Object fromVersion, Object toVersion, Object step) {
        track("UPDATE_DOWNLOAD", "fromVersion", fromVersion, "toVersion", toVersion, "step", step);
    }

    public void logValidatorAdded() {
        track("VALIDATOR_ADDED");
    }

    public void logValidatorModified() {
        track("VALIDATOR_MODIFIED");
    }

    public void logValidatorOpen(String source) {
        track("VALIDATOR_OPEN", "source", source);
    }

    public void logValidatorSavedNoChanges() {
        track("VALIDATOR_SAVED_NO_CHANGES");
    }

    /**
     * Builds the event document from the name/value pairs and hands it on.
     */
    private void track(String event, Object... properties) {
        Document document = new Document("event", event);
        for (int i = 0; i + 1 < properties.length; i += 2) {
            Object value = properties[i + 1];
            document.append((String) properties[i], value == null || value instanceof Number || value instanceof Boolean
                    ? value : value.toString());
        }
        if (appVersion != null) {
            document.append("appVersion", appVersion);
        }
        if (licenseType != null) {
            document.append("licenseType", licenseType);
        }
        Logger.debug("Usage event: {0}", document.toJson());
        if (listeners.isEmpty()) {
            return;
        }
        UsageEvent usageEvent;
        try {
            usageEvent = UsageEvent.valueOf(event);
        } catch (IllegalArgumentException e) {
            return;
        }
        for (DocumentEventListener listener : listeners) {
            try {
                listener.receive(usageEvent, document);
            } catch (Exception e) {
                Logger.error(e, "Usage listener failed on {0}", event);
            }
        }
    }
}
