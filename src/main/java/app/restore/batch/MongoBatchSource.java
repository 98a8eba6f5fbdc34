/*
 * Rebuilds the prior state of updated documents in a collection. A checked cursor on the encrypted
 * store yields update records, and the current documents for their ids are fetched from MongoDB.
 * Each recorded change is then undone on a copy of the matching document. A record whose document
 * is no longer found is turned into a document built from its recorded prior field values. init
 * opens both the cursor and the collection handle, so it must come before hasNext and nextBatch.
 */
package app.restore.batch;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;

import app.restore.document.RestoreDocuments;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;
import t3.store.api.DbCheckedCursor;
import app.changelog.update.UpdateData;
import app.cache.secure.CryptoException;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import app.utils.connman.Connection2;

public class MongoBatchSource implements BatchSource
{
   /**
    * Set in init, together with mongoCollection.
    */
   private DbCheckedCursor batchReader;
   private final EncryptedStore readerFactory;
   private final Connection2 connection;
   private final String database;
   private final String collection;
   private final NanoTimeId startTime;
   private MongoCollection<Document> mongoCollection;

   public MongoBatchSource( final EncryptedStore readerFactory, final Connection2 connection, final String database,
      final String collection,
      final NanoTimeId startTime )
   {
      this.readerFactory = readerFactory;
      this.connection = connection;
      this.database = database;
      this.collection = collection;
      this.startTime = startTime;
   }

   @Override
   public void init() throws StoreException
   {
      this.batchReader = this.readerFactory.openCheckedCursor( this.collection, this.startTime );
      final var mongoDb = this.connection.getDatabase( this.database );
      this.mongoCollection = mongoDb.getCollection( this.collection );
   }

   @Override
   public boolean hasNext() throws SQLException
   {
      return this.batchReader.hasNext();
   }

   @Override
   public List<Document> nextBatch( final int batchSize ) throws SQLException, CryptoException
   {
      final var result = new ArrayList<Document>();
      // As in the delete source, each cursor call asks for the full batchSize and all of its
      // records are kept, so the result can exceed batchSize.
      while( this.batchReader.hasNext() && result.size() < batchSize )
      {
         final List<UpdateData> batch = this.batchReader.nextBatch( batchSize );
         final var documentIds = new ArrayList<>();
         // Maps ids to their records so that each fetched document finds its record. Equal ids
         // compare by their string form, and a later record with the same id replaces an earlier
         // one.
         final var updateDataMap = new HashMap<DocumentId, UpdateData>();
         for( final var document : batch )
         {
            final var documentId = document.getCollectionRef();
            documentIds.add( documentId.getId() );
            updateDataMap.put( documentId, document );
         }

         // A single $in query per cursor batch fetches every current document whose _id is among
         // the recorded ids.
         final var filter = new Document( "_id", new Document( "$in", documentIds ) );

         final var cursor = this.mongoCollection.find( filter ).cursor();
         while( cursor.hasNext() )
         {
            final var document = cursor.next();
            final var id = DocumentId.fromDocument( document );
            // Removing the record pairs it with the found document and leaves in the map only the
            // ids the query did not return, which the loop below handles.
            final var updateData = updateDataMap.remove( id );
            final var update = RestoreDocuments.applyDocument( updateData, document );
            result.add( update );
         }

         // Documents no longer in the collection are rebuilt from the recorded fields
         for( final var data : updateDataMap.values() )
         {
            final var pair = RestoreDocuments.buildUpdates( data );
            // Only the filter is used: _id plus the prior field values, each at its full path.
            result.add( pair.filter );
         }
      }

      return result;
   }

   @Override
   public void close() throws Exception
   {
      this.batchReader.close();
   }
}
