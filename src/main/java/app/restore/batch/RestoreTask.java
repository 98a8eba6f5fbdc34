/*
 * Starts a restore of one collection and returns a future that settles when the restore ends.
 * restore chooses the batch source from the action type: Delete reads deleted documents from
 * stored records, and Update rebuilds prior states against the current documents. It then runs a
 * RestoreRunnable on a new named thread, and that runnable reads the client, connection and
 * database fields. cancel interrupts the most recently started thread, which the runnable turns
 * into a CancellationException on the future.
 */
package app.restore.batch;

import java.util.concurrent.CompletableFuture;

import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.restore.model.IdSet;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.context.ServiceContext;

/**
 * Restores deleted or updated documents of a collection on a background thread. Documents are read in batches of up
 * to 1000 and each batch is written with the write mode chosen for its document ids.
 */

public class RestoreTask
{

   final ServiceContext client;
   final Connection2 connection;
   final String database;
   /**
    * Holds only the last thread started, so when restore is called more than once, cancel reaches
    * only the latest restore.
    */
   private NamedThread thread;

   public RestoreTask( final ServiceContext client, final Connection2 connection, final String database )
   {
      this.client = client;
      this.connection = connection;
      this.database = database;
   }

   public CompletableFuture<Void> restore( final String collection, final IdSet overwriteIds,
      final IdSet skipIds, final IdSet insertAsNewIds, final NanoTimeId startTime, final ActionType type )
   {
      final var result = new CompletableFuture<Void>();

      try
      {
         final BatchSource batchSource;
         if( type == ActionType.Delete )
         {
            batchSource = new DeleteBatchSource( new EncryptedStore( new DatabaseKeyBuilder( this.connection, this.database ) ),
               collection, startTime );
         }
         else if( type == ActionType.Update )
         {
            batchSource = new MongoBatchSource( new EncryptedStore( new DatabaseKeyBuilder( this.connection, this.database ) ),
               this.connection, this.database, collection, startTime );
         }
         else
         {
            // Not caught below, so an unsupported type reaches the caller as an exception rather
            // than through the future.
            throw new RuntimeException( "Not supported action type: " + type );
         }
         final var task
            = new RestoreRunnable( this, collection, overwriteIds, skipIds, insertAsNewIds, batchSource, result );
         this.thread = new NamedThread( task, RestoreTask.class.getSimpleName() );
         this.thread.start();
      }
      catch( final StoreException e )
      {
         // A StoreException from building the runnable completes the future exceptionally, and no
         // thread is started.
         result.completeExceptionally( e );
      }

      return result;
   }

   public void cancel()
   {
      if( this.thread != null )
      {
         this.thread.interrupt();
      }
   }
}
