/*
 * Contract for views that keep a sort mode, a default mode, an option flag and a document set.
 */
package app.utils.docsview;

import app.utils.document.DocumentSet;

public interface ViewStateHolder {
    SortMode getViewType();

    void setViewType(SortMode type);

    boolean hasOption();

    void setDefaultViewType(SortMode mode);

    void setDocument(DocumentSet documentSet);
}
