/*
 * Walks a lineage graph from its root and gathers validation errors into a single list. The walk
 * passes down a map from dataset name to dataset. Each document node copies that map, registers
 * its own dataset and joined datasets when they can be read, checks its joins against it, and
 * hands a copy to its child. Column references are then checked against the map and against column
 * names fetched through the validator's metadata reader. The errors list is never cleared, so
 * collect should be called once per instance.
 */
package t3.utils.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.lineage.ColumnRef;
import t3.utils.lineage.CustomQueryDataset;
import t3.utils.lineage.Dataset;
import t3.utils.lineage.DatasetHandle;
import t3.utils.lineage.DatasetPlaceholder;
import t3.utils.lineage.DocumentNode;
import t3.utils.lineage.FieldLineage;
import t3.utils.lineage.FieldSourceResolver;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.FieldMapping;
import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.LineageNode;
import t3.utils.lineage.TableDataset;
import t3.utils.validation.errors.PlaceholderReadError;
import t3.utils.validation.errors.TableReadError;
import t3.utils.validation.errors.UnknownDatasetError;
import t3.utils.validation.errors.UnresolvedColumnError;
import t3.utils.validation.errors.UnresolvedJoinColumnError;
import t3.utils.validation.errors.UnresolvedJoinError;
import t3.utils.validation.errors.UnresolvedSourceError;

class ErrorCollector {

    /**
     * Every check in the walk appends to this list, and collect returns this same list.
     */
    private final List errors;
    /**
     * Package-private so the collector can reach validator.metadata for column-name lookups.
     */
    final MetadataValidator validator;
    /**
     * Built in the constructor from the same graph that is walked.
     */
    private final FieldSourceResolver resolver;
    private final LineageGraph context;

    ErrorCollector(MetadataValidator validator, LineageGraph context) {
        this.validator = validator;
        this.errors = new ArrayList<>();
        this.context = context;
        this.resolver = new FieldSourceResolver(context);
    }

    public List collect() {
        // The root starts with an empty map, so no dataset is visible until a document node
        // registers one.
        visit(context.getRoot(), Collections.emptyMap());
        return errors;
    }

    /**
     * Dispatches on node type; node types other than these three are skipped without any error.
     */
    private void visit(LineageNode node, Map aliases) {
        if (node instanceof DocumentNode) {
            visitSelect((DocumentNode)node, aliases);
        } 
        else if (node instanceof GroupNode) {
            visitGroup((GroupNode)node, aliases);
        } 
        else if (node instanceof ColumnRef) {
            visitSource((ColumnRef)node, aliases);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void visitSelect(DocumentNode node, Map aliases) {
        // Collect datasets for this query level visibility
        Map levelAliases = new HashMap<>(aliases);
        
        DatasetHandle metadata = node.getHandle();

        // Check for unknown dataset
        if(resolver.resolve(metadata) != null && !levelAliases.containsKey(metadata.getSourceName())) {
            errors.add(new UnknownDatasetError(metadata, metadata.getSourceName()));
        }

        // Check for table error
        Dataset ds = metadata.getDataset();
        // isReadable records its own error when it fails, and an unreadable dataset stays out of
        // the map, so later lookups of its name fail as well.
        if (isReadable(ds)) {
            levelAliases.put(ds.getName(), ds);
        }

        // Check for unresolved join
        if (!isJoinResolved(metadata, levelAliases)) {
            errors.add(new UnresolvedJoinError(metadata));
        }

        // Check joined datasets
        for (FieldLineage channel : (List<FieldLineage>) metadata.getFieldLineages()) {

            if (!levelAliases.containsKey(channel.getSourceName())) {
                errors.add(new UnknownDatasetError(metadata, channel.getSourceName()));
            }

            // Add to map
            ds = channel.getDataset();
            if (isReadable(ds)) {
                levelAliases.put(ds.getName(), ds);
            }

            // Check for unresolved join
            if (!isJoinColumnResolved(channel, levelAliases)) {
                errors.add(new UnresolvedJoinColumnError(metadata, channel));
            }
        }

        // Recurse into the child node with the datasets visible at this level
        if (node.getHandle() != null)
            visit(node.getChild(), new HashMap(levelAliases));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void visitSource(ColumnRef source, Map aliases) {
        // A dataset name missing from the map or a null or empty field name yields only an
        // UnresolvedSourceError, and the column lookup is skipped.
        String datasetName = source.getSource().getDatasetName();
        
        // Cannot resolve name
        if(!aliases.containsKey(datasetName) || Strings.isNullOrEmpty(source.getSource().getFieldName())) {
            errors.add(new UnresolvedSourceError(source));
            return;
        }

        // Cannot resolve column
        try {
            // A failed metadata lookup is logged and still reported as an unresolved column.
            Dataset ds = (Dataset) aliases.get(datasetName);
            if(!validator.metadata.getColumnNames(ds).contains(source.getSource().getFieldName())) {
                errors.add(new UnresolvedColumnError(source));
            }
        } catch (Exception ex) {
            Logger.error("An error occurred while fetching SQL metadata", ex);
            errors.add(new UnresolvedColumnError(source));
        }

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void visitGroup(GroupNode group, Map aliases) {
        // Only the value of each pair is visited; the key is ignored. The map is passed without
        // copying because visitSelect copies it before adding anything.
        for (Pair pair : (List<Pair>) (List) group.entries()) {
            visit((LineageNode) pair.getValue(), aliases);
        }
    }

    /**
     * Returns false and records an error for a placeholder, and also for a table or custom query
     * whose column names cannot be fetched. Any other dataset type, including null, counts as
     * readable.
     */
    private boolean isReadable(Dataset dataset) {
        if (dataset instanceof DatasetPlaceholder) {
            errors.add(new PlaceholderReadError((DatasetPlaceholder)dataset));
            return false;
        } else if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset) dataset;
            try {
                validator.metadata.getColumnNames(table);
            } catch (Exception ex) {
                errors.add(new TableReadError(table));
                return false;
            }
        } else if (dataset instanceof t3.utils.lineage.CustomQueryDataset) {
            t3.utils.lineage.CustomQueryDataset query = (t3.utils.lineage.CustomQueryDataset) dataset;
            try {
                validator.metadata.getColumnNames(query);
            } catch (Exception ex) {
                errors.add(new TableReadError(query));
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean checkJoinConditions(String leftAlias, String rightAlias, List joinColumnMappings, Map aliases) {
        // A null left alias means there is nothing to join against, so the check passes.
        if (leftAlias == null) {
            return true;
        }

        // Cannot resolve name
        if (!aliases.containsKey(leftAlias)) {
            return false;
        }

        if (!aliases.containsKey(rightAlias)) {
            return false;
        }

        // Cannot resolve key
        List leftCols;
        List rightCols;
        // If fetching metadata throws, these lists stay empty or partly filled, so the column
        // check below fails for any mapping.
        leftCols = new ArrayList();
        rightCols = new ArrayList();
        try {
            // Fetch the column names of both datasets
            leftCols.addAll(validator.metadata.getColumnNames((Dataset) aliases.get(leftAlias)));
            rightCols.addAll(validator.metadata.getColumnNames((Dataset) aliases.get(rightAlias)));
        } catch (Exception ex) {
            Logger.error("An error occurred while fetching SQL metadata", ex);
        }

        // A join with no column mappings counts as unresolved.
        if (joinColumnMappings == null || joinColumnMappings.isEmpty()) {
            return false;
        }

        // Check for columns
        return joinColumnMappings.stream()
                .allMatch(o -> {
                    FieldMapping joinKey = (FieldMapping) o;
                    return rightCols.contains(joinKey.getTargetField()) && leftCols.contains(joinKey.getSourceField());
                });
    }

    /**
     * The lineage's source name is the left alias and its own dataset's name is the right alias.
     */
    private boolean isJoinColumnResolved(FieldLineage channel, Map datasets) {
        return checkJoinConditions(channel.getSourceName(), channel.getDataset().getName(), channel.getFieldMappings(), datasets);
    }

    private boolean isJoinResolved(DatasetHandle metadata, Map datasets) {
        return checkJoinConditions(metadata.getSourceName(), metadata.getDataset().getName(), metadata.getFieldMappings(), datasets);
    }
}
