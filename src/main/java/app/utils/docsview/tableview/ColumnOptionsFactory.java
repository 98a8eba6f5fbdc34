/*
 * Builds the FilterQuery that lists which actions and view toggles a table column offers, from the
 * number of selected rows, whether the cell sits in an array, the value's type, the column's kind
 * and whether the column is hidden. createColumnOptions switches on groups of flags through the
 * set* helpers, then clears some of them through the disable* helpers, so later steps override
 * earlier ones. The order is row-count logic, view toggle, parent header flag, record-level and
 * key limits, the hidden-column pass, and last the baseArray check, which can clear add-element
 * whatever came before.
 */
package app.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import app.utils.docsview.CollectionFeature;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.FilterQuery;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

final class ColumnOptionsFactory {

    /**
     * Flags shared by the four single-row layouts; each layout helper calls this first and then
     * adds its own flags on top.
     */
    private void setCommonFlags(FilterQuery filter) {
        filter.setAddDoc(true);
        filter.setDeleteDoc(true);
        filter.setViewJson(true);
        filter.setEditJson(true);
        filter.setPasteDocument(true);
        filter.setRefresh(true);
        filter.setRefreshDoc(true);
        filter.setUpdateRemoveDialog(true);
        filter.setExportDocs(true);
        filter.setImport(true);
    }

    /**
     * Non-array cell with no value: the user can add a column or a new value there.
     */
    private void setPlainFlags(FilterQuery filter) {
        this.setCommonFlags(filter);
        filter.setAddColumn(true);
        filter.setAddNewValue(true);
    }

    /**
     * Array position with no value: beyond the common set, only adding an element is offered.
     */
    private void setArrayFlags(FilterQuery filter) {
        this.setCommonFlags(filter);
        filter.setAddElement(true);
    }

    /**
     * Existing value outside an array: it can be edited, renamed, copied or removed as a field.
     */
    private void setEmbeddedFlags(FilterQuery filter) {
        this.setCommonFlags(filter);
        filter.setAddColumn(true);
        filter.setEditValue(true);
        filter.setRenameKey(true);
        filter.setCopyValue(true);
        filter.setRemoveField(true);
    }

    /**
     * Existing array element: it is edited, copied and removed as an element, not as a named
     * field.
     */
    private void setArrayEmbeddedFlags(FilterQuery filter) {
        this.setCommonFlags(filter);
        filter.setEditValue(true);
        filter.setRemoveElement(true);
        filter.setAddElement(true);
        filter.setCopyValue(true);
    }

    /**
     * Called only when the table has a parent, so there is a level to step back out to.
     */
    private void setHeaderFlag(FilterQuery filter) {
        filter.setStepOut(true);
    }

    /**
     * Called only when tableState.isContainer reports that the value holds children.
     */
    private void setEditFlags(FilterQuery filter) {
        filter.setStepInto(true);
        filter.setStepIntoIndividually(true);
    }

    private void setDbRefFlag(FilterQuery filter) {
        filter.setFollowId(true);
    }

    private void setBinaryFlag(FilterQuery filter) {
        filter.setBinaryField(true);
    }

    private void setObjectIdFlag(FilterQuery filter) {
        filter.setCopyIdAsDate(true);
    }

    /**
     * dataExpr may be null when no column is involved, and rows may be empty. A new FilterQuery is
     * returned on each call, and read-only state comes from the table node.
     */
    FilterQuery createColumnOptions(TableDataSource tableState, DocField dataExpr,
            List<TableRow> rows, DocsTableViewState tableView, ArrayField baseArray) {
        FilterQuery filter = new FilterQuery(tableState.getNode().isReadOnly());

        // Export needs at least one selected row, and refresh is always offered. With zero rows
        // neither row-count branch runs.
        filter.setExportDocs(!rows.isEmpty());
        filter.setRefresh(true);
        // With several rows there is no single cell value to inspect, so only bulk actions are
        // set.
        if (rows.size() > 1) {
            filter.setBulkEdit(true);
            filter.setCompareDocuments(true);
            filter.setCopyMultipleDocs(true);
            filter.setDuplicateDocuments(true);
            filter.setDeleteDoc(true);
        } else if (rows.size() == 1) {
            filter.setOpenDocument(true);
            filter.setCloneDocument(true);
            TableRow row = rows.get(0);
            DocumentField2 rowValue = row.getField();
            DocumentField2 value = (DocumentField2) Optional.ofNullable(dataExpr).flatMap(column -> column.getField(row))
                    .orElse(null);
            boolean isArray;

            // A data column that yields a value is judged by the value's own class.
            if (value != null && dataExpr != null && dataExpr.getKind().isDataColumn()) {
                isArray = value instanceof ArrayField;
            } else {
                // Otherwise the starting guess is the type of the table's path.
                isArray = tableState.getPath().getType() == FieldType.ARRAY;
                boolean arrayIndex = false;

                // A column whose name parses as an integer and that has an array for this row
                // counts as an array index. For example "3" sets both flags, while "tags" throws
                // and leaves them as they were.
                if (rowValue != null && dataExpr != null && dataExpr.getArrayFor(row).orElse(null) != null) {
                    try {
                        Integer.parseInt(dataExpr.getPath().getName());
                        isArray = true;
                        arrayIndex = true;
                    } catch (NumberFormatException e) {
                        // Not an array index
                    }
                }
                if (!arrayIndex) {
                    // At an array root, a null column counts as an array, and so does a non-data
                    // column or an array-value column. Only a plain data column does not.
                    if (tableState.isArrayRoot()) {
                        isArray = dataExpr == null || !dataExpr.getKind().isDataColumn() || dataExpr.getKind().isArrayValueColumn();
                    } else if (dataExpr != null && dataExpr.getKind().isDataColumn() && dataExpr.getKind().isArrayValueColumn()) {
                        isArray = true;
                    }
                }
            }
            if (!isArray) {
                if (value == null) {
                    this.setPlainFlags(filter);
                } else {
                    this.setEmbeddedFlags(filter);
                    if (tableState.isContainer(value)) {
                        this.setEditFlags(filter);
                    }
                }
                // Editing is removed when the element type is known and is not OBJECT; an empty
                // element type leaves editing on.
                if (tableState.findElementType().map(type -> type != FieldType.OBJECT).orElse(false)) {
                    this.disableEditing(filter);
                }
            } else {
                if (value == null) {
                    this.setArrayFlags(filter);
                } else {
                    this.setArrayEmbeddedFlags(filter);
                    if (tableState.isContainer(value)) {
                        this.setEditFlags(filter);
                    }
                }
                // Same rule for array cells, using ARRAY as the allowed element type.
                if (tableState.findElementType().map(type -> type != FieldType.ARRAY).orElse(false)) {
                    this.disableEditing(filter);
                }
            }
            if (value != null) {
                this.setTypeFlags(dataExpr, value, filter);
            }
        }
        // The toggle offers the opposite of the current state: expanded embedded fields give the
        // hide option, collapsed ones give the show option.
        if (dataExpr != null) {
            if (tableView.getExpandEmbeddedFields2(tableState, dataExpr)) {
                filter.selectViewToggle(CollectionFeature.COLLECTION_HIDE_EMBEDDED_FIELDS);
            } else {
                filter.selectViewToggle(CollectionFeature.COLLECTION_SHOW_EMBEDDED_FIELDS);
            }
        }
        if (tableState.hasParent()) {
            this.setHeaderFlag(filter);
        }
        if (dataExpr != null) {
            // Record-level columns lose field edits. Add-element comes back only when a base array
            // exists.
            if (dataExpr.isRecordLevel()) {
                filter.setEditValue(false);
                filter.setRenameKey(false);
                filter.setRemoveField(false);
                filter.setRemoveElement(false);
                filter.setAddNewValue(false);
                if (baseArray != null) {
                    filter.setAddElement(true);
                }
                // A top-level column cannot be stepped into; a top-level key column also loses its
                // view toggle.
                if (dataExpr.isTopLevel()) {
                    filter.setStepInto(false);
                    filter.setStepIntoIndividually(false);
                    if (dataExpr.isKey()) {
                        filter.selectViewToggle(null);
                    }
                } else if (!dataExpr.isKey() && dataExpr.getDataSource().getParent().isPresent()) {
                    filter.setStepInto(false);
                    filter.setStepIntoIndividually(false);
                }
            }
            if (dataExpr.isKey()) {
                filter.setAddKey(false);
                filter.setAddColumn(false);
            }
            // A hidden column runs last among the column checks, so it clears flags that the steps
            // above set.
            if (tableView.isColumnHidden(dataExpr)) {
                this.disableForHidden(filter);
            }
        }
        // Without a base array, add-element is cleared even if a layout helper or the record-level
        // step set it.
        if (baseArray == null) {
            filter.setAddElement(false);
        }
        return filter;
    }

    /**
     * Only BINARY, DBREF and OBJECT_ID add flags. An ObjectId in a data column can also be
     * followed, as a DBREF can.
     */
    private void setTypeFlags(DocField dataExpr, DocumentField2 value, FilterQuery filter) {
        switch (value.getType()) {
            case BINARY:
                this.setBinaryFlag(filter);
                break;
            case DBREF:
                this.setDbRefFlag(filter);
                break;
            case OBJECT_ID:
                this.setObjectIdFlag(filter);
                if (dataExpr != null && dataExpr.getKind().isDataColumn()) {
                    this.setDbRefFlag(filter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Strips value actions, editing and step-into, but leaves document-level actions such as
     * refresh and export.
     */
    private void disableForHidden(FilterQuery filter) {
        filter.setCopyValue(false);
        filter.setRemoveElement(false);
        filter.setBinaryField(false);
        filter.setFollowId(false);
        this.disableEditing(filter);
        this.disableStepInto(filter);
    }

    /**
     * Clearing step-into also removes the embedded-fields view toggle.
     */
    private void disableStepInto(FilterQuery filter) {
        filter.setStepInto(false);
        filter.setStepIntoIndividually(false);
        filter.selectViewToggle(null);
    }

    /**
     * Also clears bulk edit, so multi-row selections lose it too. Add-column and add-element are
     * not touched here.
     */
    private void disableEditing(FilterQuery filter) {
        filter.setEditValue(false);
        filter.setRenameKey(false);
        filter.setRemoveField(false);
        filter.setRemoveElement(false);
        filter.setBulkEdit(false);
        filter.setAddNewValue(false);
    }
}
