/*
 * Callback that receives the schema a scan built and whether the scan completed.
 */
package t3.utils.schema;

import app.utils.document.DocumentField;

public interface SchemaScanListener {

    void schemaScanDone(DocumentField documentField, boolean complete);
}
