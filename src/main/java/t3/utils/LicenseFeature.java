package t3.utils;

/**
 * The features a licence decides about, each with the least valuable edition that includes it.
 * A licence has a feature when it is valid and unlocks that edition or a more valuable one (see
 * {@link Edition#valuesOrderedFromMostToLeastValuable()}). ROBO features are part of every
 * edition, including the community one.
 */
public enum LicenseFeature {
    // part of every edition
    COLLECTION_TAB(Edition.ROBO),
    INTELLISHELL(Edition.ROBO),
    GRIDFS_TAB(Edition.ROBO),
    ADD_FIELD(Edition.ROBO),
    REMOVE_FIELD(Edition.ROBO),
    RENAME_FIELD(Edition.ROBO),
    EDIT_VALUE_TYPE(Edition.ROBO),
    COPY_CONNECTION_TREE_ITEMS(Edition.ROBO),
    // free edition
    AGGREGATION_EDITOR(Edition.FREE),
    COLLECTION_STATISTICS(Edition.FREE),
    DATABASE_STATISTICS(Edition.FREE),
    CURRENT_OPERATIONS(Edition.FREE),
    SERVER_STATUS_CHARTS(Edition.FREE),
    USERS_TAB(Edition.FREE),
    ROLES_TAB(Edition.FREE),
    GRIDFS_BUCKET_MANAGEMENT(Edition.FREE),
    MAP_REDUCE(Edition.FREE),
    VISUAL_EXPLAIN(Edition.FREE),
    EXPORT_TO_JSON(Edition.FREE),
    EXPORT_TO_CSV(Edition.FREE),
    IMPORT_FROM_JSON(Edition.FREE),
    IMPORT_FROM_CSV(Edition.FREE),
    EXPORT_ENTIRE_COLLECTION(Edition.FREE),
    EXPORT_CURRENT_CURSOR(Edition.FREE),
    EXPORT_CONNECTION_TREE_ITEM(Edition.FREE),
    QUERY_CODE_GENERATION_MONGOSHELL(Edition.FREE),
    // core (basic)
    EXPORT_FIND_QUERY(Edition.CORE),
    EXPORT_AGGREGATION_QUERY(Edition.CORE),
    EXPORT_SELECTED_DOCUMENTS(Edition.CORE),
    EXPORT_TO_EXCEL(Edition.CORE),
    EXPORT_TO_ANOTHER_COLLECTION(Edition.CORE),
    IMPORT_FROM_ANOTHER_COLLECTION(Edition.CORE),
    IMPORT_FROM_MONGODUMP_FOLDER(Edition.CORE),
    IMPORT_FROM_MONGODUMP_ARCHIVE(Edition.CORE),
    SAVED_QUERIES_AND_HISTORY(Edition.CORE),
    SESSION_RESTORE(Edition.CORE),
    CONNECTION_COLORING(Edition.CORE),
    TAB_COLORING(Edition.CORE),
    TASKS(Edition.CORE),
    INTELLISHELL_SCRIPT_TASK(Edition.CORE),
    COPY_INDEX(Edition.CORE),
    VALUE_SEARCH(Edition.CORE),
    ITEM_ALIAS(Edition.CORE),
    ITEM_ANNOTATIONS(Edition.CORE),
    READ_ONLY_LOCK(Edition.CORE),
    SSH_CREDENTIAL_MANAGEMENT(Edition.CORE),
    // pro
    SQL_QUERY(Edition.PRO),
    SQL_IMPORT(Edition.PRO),
    SQL_EXPORT(Edition.PRO),
    QUERY_CODE_GENERATION_JAVA(Edition.PRO),
    QUERY_CODE_GENERATION_JAVA_V4(Edition.PRO),
    VISUAL_QUERY_BUILDER(Edition.PRO),
    SCHEMA_EXPLORER(Edition.PRO),
    QUERY_PROFILER(Edition.PRO),
    COMPARE_AND_SYNC(Edition.PRO),
    AI_HELPER(Edition.PRO),
    PYLO(Edition.PRO),
    // ultimate (enterprise)
    SQL_MIGRATION(Edition.ENTERPRISE),
    DATA_MASKING(Edition.ENTERPRISE),
    RESCHEMA(Edition.ENTERPRISE),
    TEAM_SHARING(Edition.ENTERPRISE),
    ORACLE_DB(Edition.ENTERPRISE),
    SYBASE_DB(Edition.ENTERPRISE),
    DB2(Edition.ENTERPRISE);

    private final Edition minimumEdition;

    LicenseFeature(Edition minimumEdition) {
        this.minimumEdition = minimumEdition;
    }

    public Edition minimumEnablingEdition() {
        return minimumEdition;
    }

    /**
     * Whether one of the given editions includes this feature.
     */
    public boolean isIncludedIn(Iterable<Edition> editions) {
        int required = Edition.valuesOrderedFromMostToLeastValuable().indexOf(minimumEdition);
        for (Edition edition : editions) {
            int rank = Edition.valuesOrderedFromMostToLeastValuable().indexOf(edition);
            if (rank >= 0 && rank <= required) {
                return true;
            }
        }
        return false;
    }
}
