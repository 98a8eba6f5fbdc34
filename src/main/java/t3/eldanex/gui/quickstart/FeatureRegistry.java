/*
 * Holds static lookup data for quickstart features: a map from usage and progress events to the
 * feature each counts toward, and four ordered feature sets. The core set lists nine features. The
 * extended, tracked and reported sets each list the same fifteen features in the same order: the
 * nine core ones in core order, then six more. Every one of those fifteen features is the value of
 * at least one map entry, so each can be reached from some event. All members are built once,
 * during class initialisation.
 */
package t3.eldanex.gui.quickstart;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.usage.UsageEvent;
import t3.utils.progress.ProgressEvent;

public class FeatureRegistry {
    /**
     * Several events can count toward one feature, e.g. six different events all mark
     * MAKE_CONNECTION. Map.ofEntries throws on a duplicate key or a null key or value, so a
     * repeated event fails class initialisation. The result is immutable, and an event with no
     * entry maps to no feature. Keys come from both UsageEvent and ProgressEvent.
     */
    public static final Map eventCategories = Map.ofEntries(
        Map.entry(UsageEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.CONNECTED_VERSION, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART_PAGE, QuickstartFeature.MAKE_CONNECTION),
        Map.entry(UsageEvent.EXECUTED_VQB, QuickstartFeature.VQB_EXEC),
        Map.entry(UsageEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
        Map.entry(UsageEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
        Map.entry(UsageEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, QuickstartFeature.AGG_EXEC),
        Map.entry(UsageEvent.AI_HELPER_SETTINGS_OPEN, QuickstartFeature.AI_HELPER),
        Map.entry(UsageEvent.AI_HELPER_ASK_QUESTION, QuickstartFeature.AI_HELPER),
        Map.entry(UsageEvent.AI_HELPER_OPENED, QuickstartFeature.AI_HELPER),
        Map.entry(UsageEvent.EXECUTED_QUERY_IN_SQL_TAB, QuickstartFeature.SQL_EXEC),
        Map.entry(ProgressEvent.QUERY_CODE_GENERATED, QuickstartFeature.QUERY_CODE_EXEC),
        Map.entry(UsageEvent.EXECUTED_EXPORT, QuickstartFeature.EXPORT_DATA),
        Map.entry(UsageEvent.EXPLAIN_EXECUTED, QuickstartFeature.QUERY_EXPLAIN),
        Map.entry(ProgressEvent.BULK_UPDATE, QuickstartFeature.BULK_UPDATE),
        Map.entry(ProgressEvent.SEARCH_IN_EXECUTED, QuickstartFeature.SEARCH_IN),
        Map.entry(UsageEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, QuickstartFeature.COPY_ITEM),
        Map.entry(UsageEvent.BOOKMARK_ADDED, QuickstartFeature.SAVE_QUERY),
        Map.entry(UsageEvent.INLINE_EDIT_STARTED, QuickstartFeature.INLINE_DOC_EDIT),
        Map.entry(UsageEvent.COLOR_CODE_CONNECTION, QuickstartFeature.COLOR_CONNECTION),
        Map.entry(UsageEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, QuickstartFeature.SCHEMA_EXPLORER)
    );
    
    /**
     * Collectors.toCollection with LinkedHashSet yields a modifiable set whose iteration follows
     * the listed order. Unlike the map above, a repeated feature here would be dropped silently
     * rather than throwing. The set is shared through a public static field, so a change made
     * through it is seen by every reader.
     */
    public static final Set coreCategories = Stream.of(
    	    QuickstartFeature.MAKE_CONNECTION,
    	    QuickstartFeature.VQB_EXEC,
    	    QuickstartFeature.AGG_EXEC,
    	    QuickstartFeature.AI_HELPER,
    	    QuickstartFeature.SQL_EXEC,
    	    QuickstartFeature.QUERY_CODE_EXEC,
    	    QuickstartFeature.COPY_ITEM,
    	    QuickstartFeature.SEARCH_IN,
    	    QuickstartFeature.EXPORT_DATA
    	)
    	.collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Starts with the nine core features in core order and adds six more, giving fifteen. Code
     * that iterates this set gets that order, because LinkedHashSet keeps insertion order.
     */
    public static final Set extendedCategories = Stream.of(
	        QuickstartFeature.MAKE_CONNECTION,
	        QuickstartFeature.VQB_EXEC,
	        QuickstartFeature.AGG_EXEC,
	        QuickstartFeature.AI_HELPER,
	        QuickstartFeature.SQL_EXEC,
	        QuickstartFeature.QUERY_CODE_EXEC,		                
	        QuickstartFeature.COPY_ITEM,
	        QuickstartFeature.SEARCH_IN,
	        QuickstartFeature.EXPORT_DATA,
	        QuickstartFeature.SAVE_QUERY,
	        QuickstartFeature.QUERY_EXPLAIN,
	        QuickstartFeature.BULK_UPDATE,
	        QuickstartFeature.INLINE_DOC_EDIT,
	        QuickstartFeature.COLOR_CONNECTION,
	        QuickstartFeature.SCHEMA_EXPLORER
	    )
    	.collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Same fifteen features, in the same order, as extendedCategories, but a separate set
     * instance, so a change to one leaves the other untouched.
     */
    public static final Set trackedCategories = Stream.of(
        QuickstartFeature.MAKE_CONNECTION,
        QuickstartFeature.VQB_EXEC,
        QuickstartFeature.AGG_EXEC,
        QuickstartFeature.AI_HELPER,
        QuickstartFeature.SQL_EXEC,
        QuickstartFeature.QUERY_CODE_EXEC,                
        QuickstartFeature.COPY_ITEM,
        QuickstartFeature.SEARCH_IN,
        QuickstartFeature.EXPORT_DATA,
        QuickstartFeature.SAVE_QUERY,
        QuickstartFeature.QUERY_EXPLAIN,
        QuickstartFeature.BULK_UPDATE,
        QuickstartFeature.INLINE_DOC_EDIT,
        QuickstartFeature.COLOR_CONNECTION,
        QuickstartFeature.SCHEMA_EXPLORER
    )
    .collect(Collectors.toCollection(LinkedHashSet::new));
    
    /**
     * A third separate instance with the same fifteen features and order as extendedCategories and
     * trackedCategories. Adding a feature to only one of these lists makes them differ.
     */
    public static final Set reportedCategories = Stream.of(
	        QuickstartFeature.MAKE_CONNECTION,
	        QuickstartFeature.VQB_EXEC,
	        QuickstartFeature.AGG_EXEC,
	        QuickstartFeature.AI_HELPER,
	        QuickstartFeature.SQL_EXEC,
	        QuickstartFeature.QUERY_CODE_EXEC,		                
	        QuickstartFeature.COPY_ITEM,
	        QuickstartFeature.SEARCH_IN,
	        QuickstartFeature.EXPORT_DATA,
	        QuickstartFeature.SAVE_QUERY,
	        QuickstartFeature.QUERY_EXPLAIN,
	        QuickstartFeature.BULK_UPDATE,
	        QuickstartFeature.INLINE_DOC_EDIT,
	        QuickstartFeature.COLOR_CONNECTION,
	        QuickstartFeature.SCHEMA_EXPLORER
	    )
	    .collect(Collectors.toCollection(LinkedHashSet::new));

}
