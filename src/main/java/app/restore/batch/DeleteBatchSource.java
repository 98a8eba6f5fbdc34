/*
 * Reads the deleted documents recorded for a collection from a start time, through a cursor that
 * init opens on the encrypted store. Each stored deletion record is turned into a BSON document by
 * parsing its bytes. hasNext, nextBatch and close all go through that cursor, so init must run
 * first.
 */
package app.restore.batch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.changelog.deletion.DeletionData;

import org.bson.Document;

import app.restore.document.DocumentParser;
import app.capture.NanoTimeId;
import t3.store.api.DbCursor;
import app.cache.secure.CryptoException;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;

public class DeleteBatchSource implements BatchSource
{
   /**
    * Null until init opens the cursor.
    */
   private DbCursor reader;
   private final EncryptedStore readerFactory;
   private final String collection;
   private final NanoTimeId startTime;

   public DeleteBatchSource( final EncryptedStore readerFactory, final String collection, final NanoTimeId startTime )
   {
      this.readerFactory = readerFactory;
      this.collection = collection;
      this.startTime = startTime;
   }

   @Override
   public void init() throws StoreException
   {
      this.reader = this.readerFactory.openCursor( this.collection, this.startTime );
   }

   @Override
   public boolean hasNext() throws SQLException
   {
      return this.reader.hasNext();
   }

   @Override
   public List<Document> nextBatch( final int batchSize ) throws SQLException, CryptoException
   {
      final var result = new ArrayList<Document>();
      // Each cursor call asks for the full batchSize, not the remainder, and every record it
      // returns is added. The list can therefore end up longer than batchSize.
      while( this.reader.hasNext() && result.size() < batchSize )
      {
         final List<DeletionData> rawData = this.reader.nextBatch( batchSize );
         for( final var data : rawData )
         {
            final var document = DocumentParser.parseDocument( data );
            result.add( document );
         }
      }

      return result;
   }

   @Override
   public void close() throws SQLException
   {
      this.reader.close();
   }
}
