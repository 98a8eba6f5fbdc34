/*
 * Supplies documents to restore in batches; implementations open their cursor in init, so init
 * comes before hasNext and nextBatch.
 */
package app.restore.batch;

import java.sql.SQLException;
import java.util.List;

import org.bson.Document;

import app.cache.secure.CryptoException;
import app.cache.secure.StoreException;

public interface BatchSource extends AutoCloseable
{
   void init() throws StoreException;

   boolean hasNext() throws SQLException;

   List<Document> nextBatch( int batchSize ) throws SQLException, CryptoException;
}
