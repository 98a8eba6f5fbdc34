/*
 * Holds the set of collection-view features that a documents view may offer, and reports whether
 * each one is available right now. Setters add or remove entries in one mutable EnumSet. Most
 * getters read through getFeatures, which removes every editing feature while the ReadOnlySource
 * reports read-only, so stored flags are kept when the view switches between read-only and
 * writable. Copy and export getters also require copyAllowed. The two view toggles are handled
 * apart from the rest, and at most one of them is ever in the set.
 */
package app.utils.docsview;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import app.utils.connman.ConnectionManagerUtil;

public class FilterQuery implements ReadOnlySource
{
    /**
     * Taken from the connection restriction when the instance is built and not read again; when it
     * is false, every copy and export getter returns false, whatever the feature set holds.
     */
    boolean copyAllowed = !ConnectionManagerUtil.isRestricted();
    
    /**
     * The two view modes that exclude each other; selectViewToggle keeps at most one of them in
     * features and rejects any other value.
     */
    public static final EnumSet<CollectionFeature> viewToggles = 
            EnumSet.of(CollectionFeature.COLLECTION_SHOW_EMBEDDED_FIELDS, CollectionFeature.COLLECTION_HIDE_EMBEDDED_FIELDS);

    /**
     * Asked on every isReadOnly call, so read-only status follows the source as it changes, except
     * with the boolean constructor.
     */
    private ReadOnlySource readOnlySource;
    
    /**
     * Starting flags. All four are among the editing features hidden in read-only mode, so a new
     * read-only instance reports an empty getFeatures, and a writable one reports exactly these
     * four.
     */
    private EnumSet<CollectionFeature> features =
            EnumSet.of(CollectionFeature.COLLECTION_IMPORT, CollectionFeature.UPDATE_REMOVE_DIALOG, CollectionFeature.PASTE_DOCUMENT, CollectionFeature.COLLECTION_ADD_DOC);

    /**
     * The writable case returns an independent copy. The read-only case returns Guava's
     * unmodifiable difference view, which reflects later changes to features. For example, with
     * EDIT_JSON and FIND stored and read-only on, the result is just FIND.
     */
    public Set<CollectionFeature> getFeatures()
    {
        // The read-only check runs on every call, so a source that changes its answer changes what
        // every has-getter built on this method returns.
        if(!isReadOnly())
        {
            return EnumSet.copyOf(features);
        }
        
        // Without full access, all editing features are hidden
        return Sets.difference(features, EnumSet.of(
                CollectionFeature.COLLECTION_EDIT_JSON,
                CollectionFeature.COLLECTION_ADD_DOC,
                CollectionFeature.COLLECTION_DELETE_DOC,
                CollectionFeature.COLLECTION_ADD_KEY,
                CollectionFeature.COLLECTION_ADD_COLUMN,
                CollectionFeature.COLLECTION_ADD_ELEMENT,
                CollectionFeature.COLLECTION_REMOVE_FIELD,
                CollectionFeature.COLLECTION_REMOVE_ELEMENT,
                CollectionFeature.COLLECTION_REMOVE_MULTIPLE,
                CollectionFeature.COLLECTION_RENAME_KEY,
                CollectionFeature.COLLECTION_EDIT_VALUE,
                CollectionFeature.COLLECTION_ADD_NEW_VALUE,
                CollectionFeature.COLLECTION_IMPORT,
                CollectionFeature.UPDATE_REMOVE_DIALOG,
                CollectionFeature.PASTE_DOCUMENT,
                CollectionFeature.COLLECTION_BULK_EDIT,
                CollectionFeature.COLLECTION_CLONE_DOC,
                CollectionFeature.COLLECTION_DUPLICATE_DOCS
        ));
    }
    
    /**
     * Reads features directly, not through getFeatures; REFRESH is not in the hidden editing set,
     * so the result is the same either way.
     */
    public boolean hasRefresh()
    {
        return features.contains(CollectionFeature.COLLECTION_REFRESH);
    }
    
    // A missing source means read-only
    public FilterQuery(ReadOnlySource readOnlySource)
    {
        // The null fallback is a lambda, so ReadOnlySource must have exactly one abstract method;
        // a non-null source is kept as given and asked on each call.
        this.readOnlySource = (readOnlySource == null) ? (() -> true) : readOnlySource;
    }
    
    public FilterQuery(boolean readOnly)
    {
        // The flag is captured once, so this instance stays read-only or writable for its whole
        // life.
        this.readOnlySource = () -> readOnly;
    }
    
    @Override
    public boolean isReadOnly()
    {
        return readOnlySource.isReadOnly();
    }
    
    public void setRefresh(boolean refresh)
    {
        // REFRESH is not an editing feature, so it stays visible in read-only mode.
        setFeature(CollectionFeature.COLLECTION_REFRESH, refresh);
    }
    
    public Optional<CollectionFeature> firstViewToggle()
    {
        // The intersection holds at most one element, so findFirst gives the selected toggle, or
        // empty when none is set, as on a new instance.
        return Sets.intersection(this.features, viewToggles).stream().findFirst();
    }
    
    public void selectViewToggle(CollectionFeature feature)
    {
        // Clearing happens before the argument is checked, so null deselects both toggles, and a
        // rejected argument also leaves none selected.
        this.features.removeAll(viewToggles);
        
        if(feature == null)
        {
            return;
        }
        
        // Only the two members of viewToggles are accepted; any other feature throws
        // IllegalArgumentException.
        if(!viewToggles.contains(feature))
        {
            throw new IllegalArgumentException();
        }
        
        // Exactly one toggle is stored once this line has run.
        this.features.add(feature);
    }
    
    /**
     * Read through getFeatures, so this is false while read-only even if the flag was set.
     */
    public boolean hasAddDoc() { return this.getFeatures().contains(CollectionFeature.COLLECTION_ADD_DOC); }
    public void setAddDoc(boolean addDoc) { setFeature(CollectionFeature.COLLECTION_ADD_DOC, addDoc); }

    /**
     * REFRESH_DOC is not in the hidden set, so this getter, like find and the step getters,
     * ignores read-only mode.
     */
    public boolean hasRefreshDoc() { return this.getFeatures().contains(CollectionFeature.COLLECTION_REFRESH_DOC); }
    public void setRefreshDoc(boolean refreshDoc) { setFeature(CollectionFeature.COLLECTION_REFRESH_DOC, refreshDoc); }

    /**
     * EDIT_JSON is hidden while read-only; VIEW_JSON below is not.
     */
    public boolean hasEditJson() { return this.getFeatures().contains(CollectionFeature.COLLECTION_EDIT_JSON); }
    public void setEditJson(boolean editJson) { setFeature(CollectionFeature.COLLECTION_EDIT_JSON, editJson); }

    public boolean hasViewJson() { return this.getFeatures().contains(CollectionFeature.COLLECTION_VIEW_JSON); }
    public void setViewJson(boolean viewJson) { setFeature(CollectionFeature.COLLECTION_VIEW_JSON, viewJson); }

    public boolean hasDeleteDoc() { return this.getFeatures().contains(CollectionFeature.COLLECTION_DELETE_DOC); }
    public void setDeleteDoc(boolean deleteDoc) { setFeature(CollectionFeature.COLLECTION_DELETE_DOC, deleteDoc); }

    public boolean hasAddKey() { return this.getFeatures().contains(CollectionFeature.COLLECTION_ADD_KEY); }
    public void setAddKey(boolean addKey) { setFeature(CollectionFeature.COLLECTION_ADD_KEY, addKey); }

    public boolean hasAddColumn() { return this.getFeatures().contains(CollectionFeature.COLLECTION_ADD_COLUMN); }
    public void setAddColumn(boolean addColumn) { setFeature(CollectionFeature.COLLECTION_ADD_COLUMN, addColumn); }

    public boolean hasAddElement() { return this.getFeatures().contains(CollectionFeature.COLLECTION_ADD_ELEMENT); }
    public void setAddElement(boolean addElement) { setFeature(CollectionFeature.COLLECTION_ADD_ELEMENT, addElement); }

    public boolean hasRemoveField() { return this.getFeatures().contains(CollectionFeature.COLLECTION_REMOVE_FIELD); }
    public void setRemoveField(boolean removeField) { setFeature(CollectionFeature.COLLECTION_REMOVE_FIELD, removeField); }

    public boolean hasRemoveElement() { return this.getFeatures().contains(CollectionFeature.COLLECTION_REMOVE_ELEMENT); }
    public void setRemoveElement(boolean removeElement) { setFeature(CollectionFeature.COLLECTION_REMOVE_ELEMENT, removeElement); }

    public boolean hasRemoveMultiple() { return this.getFeatures().contains(CollectionFeature.COLLECTION_REMOVE_MULTIPLE); }
    public void setRemoveMultiple(boolean removeMultiple) { setFeature(CollectionFeature.COLLECTION_REMOVE_MULTIPLE, removeMultiple); }

    /**
     * No sync feature is in the hidden set, so all the sync getters stay true in read-only mode
     * when their flag is set.
     */
    public boolean hasSyncAdditionalElementsToTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET); }
    public void setSyncAdditionalElementsToTarget(boolean syncAdditionalElementsToTarget) { setFeature(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET, syncAdditionalElementsToTarget); }

    public boolean hasRenameKey() { return this.getFeatures().contains(CollectionFeature.COLLECTION_RENAME_KEY); }
    public void setRenameKey(boolean renameKey) { setFeature(CollectionFeature.COLLECTION_RENAME_KEY, renameKey); }

    public boolean hasEditValue() { return this.getFeatures().contains(CollectionFeature.COLLECTION_EDIT_VALUE); }
    public void setEditValue(boolean editValue) { setFeature(CollectionFeature.COLLECTION_EDIT_VALUE, editValue); }

    public boolean hasAddNewValue() { return this.getFeatures().contains(CollectionFeature.COLLECTION_ADD_NEW_VALUE); }
    public void setAddNewValue(boolean addNewValue) { setFeature(CollectionFeature.COLLECTION_ADD_NEW_VALUE, addNewValue); }

    public boolean hasStepInto() { return this.getFeatures().contains(CollectionFeature.COLLECTION_STEP_INTO); }
    public void setStepInto(boolean stepInto) { setFeature(CollectionFeature.COLLECTION_STEP_INTO, stepInto); }

    public boolean hasStepIntoIndividually() { return this.getFeatures().contains(CollectionFeature.COLLECTION_STEP_INTO_INDIVIDUALLY); }
    public void setStepIntoIndividually(boolean stepIntoIndividually) { setFeature(CollectionFeature.COLLECTION_STEP_INTO_INDIVIDUALLY, stepIntoIndividually); }

    public boolean hasStepOut() { return this.getFeatures().contains(CollectionFeature.COLLECTION_STEP_OUT); }
    public void setStepOut(boolean stepOut) { setFeature(CollectionFeature.COLLECTION_STEP_OUT, stepOut); }

    /**
     * Needs both the stored flag and copyAllowed. For example, setCopyDoc(true) on a restricted
     * connection still gives false. Copy features are not in the hidden set, so read-only mode
     * alone does not hide them.
     */
    public boolean hasCopyDoc() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_DOC) && copyAllowed; }
    public void setCopyDoc(boolean copyDoc) { setFeature(CollectionFeature.COLLECTION_COPY_DOC, copyDoc); }

    public boolean hasCopyDocCsv() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_DOC_CSV) && copyAllowed; }
    public void setCopyDocCsv(boolean copyDocCsv) { setFeature(CollectionFeature.COLLECTION_COPY_DOC_CSV, copyDocCsv); }

    public boolean hasCopyMultipleDocs() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_MULTIPLE_DOCS) && copyAllowed; }
    public void setCopyMultipleDocs(boolean copyMultipleDocs) { setFeature(CollectionFeature.COLLECTION_COPY_MULTIPLE_DOCS, copyMultipleDocs); }

    public boolean hasCopyMultipleDocsCsv() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_MULTIPLE_DOCS_CSV) && copyAllowed; }
    public void setCopyMultipleDocsCsv(boolean copyMultipleDocsCsv) { setFeature(CollectionFeature.COLLECTION_COPY_MULTIPLE_DOCS_CSV, copyMultipleDocsCsv); }

    public boolean hasCopyValue() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_VALUE) && copyAllowed; }
    public void setCopyValue(boolean copyValue) { setFeature(CollectionFeature.COLLECTION_COPY_VALUE, copyValue); }

    public boolean hasCopyIdAsDate() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_ID_AS_DATE) && copyAllowed; }
    public void setCopyIdAsDate(boolean copyIdAsDate) { setFeature(CollectionFeature.COLLECTION_COPY_ID_AS_DATE, copyIdAsDate); }

    public boolean hasCopyMultipleValues() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COPY_MULTIPLE_VALUES) && copyAllowed; }
    public void setCopyMultipleValues(boolean copyMultipleValues) { setFeature(CollectionFeature.COLLECTION_COPY_MULTIPLE_VALUES, copyMultipleValues); }

    public boolean hasFind() { return this.getFeatures().contains(CollectionFeature.COLLECTION_FIND); }
    public void setFind(boolean find) { setFeature(CollectionFeature.COLLECTION_FIND, find); }

    /**
     * Export follows the same copyAllowed rule as the copy getters.
     */
    public boolean hasExportDocs() { return this.getFeatures().contains(CollectionFeature.COLLECTION_EXPORT_DOCS) && copyAllowed; }
    public void setExportDocs(boolean exportDocs) { setFeature(CollectionFeature.COLLECTION_EXPORT_DOCS, exportDocs); }

    /**
     * IMPORT is a default feature, but it is hidden while read-only.
     */
    public boolean hasImport() { return this.getFeatures().contains(CollectionFeature.COLLECTION_IMPORT); }
    public void setImport(boolean importCollection) { setFeature(CollectionFeature.COLLECTION_IMPORT, importCollection); }

    public boolean hasFollowId() { return this.getFeatures().contains(CollectionFeature.COLLECTION_FOLLOW_ID); }
    public void setFollowId(boolean followId) { setFeature(CollectionFeature.COLLECTION_FOLLOW_ID, followId); }

    public boolean hasBinaryField() { return this.getFeatures().contains(CollectionFeature.COLLECTION_BINARY_FIELD); }
    public void setBinaryField(boolean binaryField) { setFeature(CollectionFeature.COLLECTION_BINARY_FIELD, binaryField); }

    /**
     * Expand, recursive expand and collapse are not in the hidden set, so they survive read-only
     * mode.
     */
    public boolean hasExpand() { return this.getFeatures().contains(CollectionFeature.EXPAND); }
    public void setExpand(boolean expand) { setFeature(CollectionFeature.EXPAND, expand); }

    public boolean hasExpandRecursive() { return this.getFeatures().contains(CollectionFeature.EXPAND_RECURSIVE); }
    public void setExpandRecursive(boolean expandRecursive)
    {
        setFeature(CollectionFeature.EXPAND_RECURSIVE, expandRecursive);
    }

    public boolean hasCollapse() { return this.getFeatures().contains(CollectionFeature.COLLAPSE); }
    public void setCollapse(boolean collapse) { setFeature(CollectionFeature.COLLAPSE, collapse); }
    
    public boolean hasSyncDocumentToTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_DOCUMENT_TO_TARGET); }
    public void setSyncDocumentToTarget(boolean syncDocumentToTarget) { setFeature(CollectionFeature.SYNC_DOCUMENT_TO_TARGET, syncDocumentToTarget); }
    
    public boolean hasSyncDocumentFromTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_DOCUMENT_FROM_TARGET); }
    public void setSyncDocumentFromTarget(boolean syncDocumentFromTarget) { setFeature(CollectionFeature.SYNC_DOCUMENT_FROM_TARGET, syncDocumentFromTarget); }
    
    public boolean hasSyncDocumentToSource() { return this.getFeatures().contains(CollectionFeature.SYNC_DOCUMENT_TO_SOURCE); }
    public void setSyncDocumentToSource(boolean syncDocumentToSource) { setFeature(CollectionFeature.SYNC_DOCUMENT_TO_SOURCE, syncDocumentToSource); }
    
    public boolean hasSyncDocumentFromSource() { return this.getFeatures().contains(CollectionFeature.SYNC_DOCUMENT_FROM_SOURCE); }
    public void setSyncDocumentFromSource(boolean syncDocumentFromSource) { setFeature(CollectionFeature.SYNC_DOCUMENT_FROM_SOURCE, syncDocumentFromSource); }
    
    public boolean hasSyncFieldToTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_FIELD_TO_TARGET); }
    public void setSyncFieldToTarget(boolean syncFieldToTarget) { setFeature(CollectionFeature.SYNC_FIELD_TO_TARGET, syncFieldToTarget); }
    
    public boolean hasSyncFieldFromTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_FIELD_FROM_TARGET); }
    public void setSyncFieldFromTarget(boolean syncFieldFromTarget) { setFeature(CollectionFeature.SYNC_FIELD_FROM_TARGET, syncFieldFromTarget); }
    
    public boolean hasSyncFieldToSource() { return this.getFeatures().contains(CollectionFeature.SYNC_FIELD_TO_SOURCE); }
    public void setSyncFieldToSource(boolean syncFieldToSource) { setFeature(CollectionFeature.SYNC_FIELD_TO_SOURCE, syncFieldToSource); }
    
    public boolean hasSyncFieldFromSource() { return this.getFeatures().contains(CollectionFeature.SYNC_FIELD_FROM_SOURCE); }
    public void setSyncFieldFromSource(boolean syncFieldFromSource) { setFeature(CollectionFeature.SYNC_FIELD_FROM_SOURCE, syncFieldFromSource); }
    
    public boolean hasSyncAdditionalElementsFromTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET); }
    public void setSyncAdditionalElementsFromTarget(boolean syncAdditionalElementsFromTarget) { setFeature(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET, syncAdditionalElementsFromTarget); }
    
    public boolean hasSyncAdditionalElementsToSource() { return this.getFeatures().contains(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE); }
    public void setSyncAdditionalElementsToSource(boolean syncAdditionalElementsToSource) { setFeature(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE, syncAdditionalElementsToSource); }
    
    public boolean hasSyncAdditionalElementsFromSource() { return this.getFeatures().contains(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE); }
    public void setSyncAdditionalElementsFromSource(boolean syncAdditionalElementsFromSource) { setFeature(CollectionFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE, syncAdditionalElementsFromSource); }
    
    public boolean hasSyncSelectedToTarget() { return this.getFeatures().contains(CollectionFeature.SYNC_SELECTED_TO_TARGET); }
    public void setSyncSelectedToTarget(boolean syncSelectedToTarget) { setFeature(CollectionFeature.SYNC_SELECTED_TO_TARGET, syncSelectedToTarget); }
    
    public boolean hasSyncSelectedToSource() { return this.getFeatures().contains(CollectionFeature.SYNC_SELECTED_TO_SOURCE); }
    public void setSyncSelectedToSource(boolean syncSelectedToSource) { setFeature(CollectionFeature.SYNC_SELECTED_TO_SOURCE, syncSelectedToSource); }
    
    /**
     * UPDATE_REMOVE_DIALOG and PASTE_DOCUMENT are defaults that are hidden while read-only, as
     * import is.
     */
    public boolean hasUpdateRemoveDialog() { return this.getFeatures().contains(CollectionFeature.UPDATE_REMOVE_DIALOG); }
    public void setUpdateRemoveDialog(boolean updateRemoveDialog) { setFeature(CollectionFeature.UPDATE_REMOVE_DIALOG, updateRemoveDialog); }
    
    public boolean hasPasteDocument() { return this.getFeatures().contains(CollectionFeature.PASTE_DOCUMENT); }
    public void setPasteDocument(boolean pasteDocument) { setFeature(CollectionFeature.PASTE_DOCUMENT, pasteDocument); }

    /** Editing one field across the selected documents; an editing feature. */
    public void setBulkEdit(boolean bulkEdit) { setFeature(CollectionFeature.COLLECTION_BULK_EDIT, bulkEdit); }

    /**
     * Comparing is not in the hidden set, so it survives read-only mode.
     */
    public boolean hasCompareDocuments() { return this.getFeatures().contains(CollectionFeature.COLLECTION_COMPARE_DOCS); }
    public void setCompareDocuments(boolean compareDocuments) { setFeature(CollectionFeature.COLLECTION_COMPARE_DOCS, compareDocuments); }

    /**
     * Duplicating is in the hidden editing set, so the stored flag shows in getFeatures only while
     * the source is writable.
     */
    public void setDuplicateDocuments(boolean duplicateDocuments) { setFeature(CollectionFeature.COLLECTION_DUPLICATE_DOCS, duplicateDocuments); }

    /**
     * OPEN_DOC is not hidden in read-only mode.
     */
    public void setOpenDocument(boolean openDocument) { setFeature(CollectionFeature.COLLECTION_OPEN_DOC, openDocument); }

    /**
     * Cloning is hidden while read-only, as duplicating is.
     */
    public void setCloneDocument(boolean cloneDocument) { setFeature(CollectionFeature.COLLECTION_CLONE_DOC, cloneDocument); }
    
    /**
     * Setters only record the flag, and read-only filtering happens when getFeatures reads it. An
     * editing feature enabled while read-only is therefore kept and appears once the source
     * reports writable. Adding a feature already present, or removing one that is absent, changes
     * nothing.
     */
    private void setFeature(CollectionFeature feature, boolean flag)
    {
        if(flag)
        {
            features.add(feature);
        }
        else
        {
            features.remove(feature);
        }
    }
}
