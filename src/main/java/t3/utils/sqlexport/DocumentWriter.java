/*
 * Defines an import sink that also exposes the mapping it writes with, its running totals, its
 * record session and the follow-up statements it collects.
 */
package t3.utils.sqlexport;

import java.util.List;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

public interface DocumentWriter extends ImportSinkSource {

    CollectionMapping getMongoSchemaMapping();

    ExportStats getStats();

    SqlRecordSession getSession();

    List getFollowUps();
}
