/*
 * Writes one batch of documents to a collection on a RestoreExecutor pool thread, through the
 * client's document writer and with the given write mode. An unacknowledged write is turned into
 * an exception and handled by the same catch as any other error. That handler records the error in
 * the owner's failure, clears its running flag and shuts the pool down. Later submissions then
 * fail, and RestoreRunnable ends with the recorded error.
 */
package app.restore.batch;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.galtator.ui.WriteMode;
import app.utils.connman.Connection2;
import t3.utils.context.ServiceContext;

class WriteRunnable implements Runnable
{

   final RestoreExecutor owner;
   private final ServiceContext client;
   private final Connection2 connection;
   private final String database;
   private final String collection;
   private final List documents;
   private final WriteMode mode;

   WriteRunnable( final RestoreExecutor owner, final ServiceContext client, final Connection2 connection,
      final String database, final String collection, final List<Document> documents,
      final WriteMode mode )
   {
      this.owner = owner;
      this.client = client;
      this.connection = connection;
      this.database = database;
      this.collection = collection;
      this.documents = documents;
      this.mode = mode;
   }

   @Override
   public void run()
   {
      try
      {
         final var res = this.client.documentWriter().write( this.connection, this.database, this.collection, this.documents,
            this.mode );
         if( !res.wasAcknowledged() )
         {
            this.owner.executor.shutdown();
            throw new RuntimeException(
               "Restore operation failed. Mongoserver didn't acknowledge request for restoring documents." );
         }
      }
      catch( final Exception e )
      {
         Logger.error( e );
         // set replaces any earlier failure, unlike the compareAndSet in submit, so when several
         // writes fail the last one recorded is kept.
         this.owner.failure.set( e );
         this.owner.running.set( false );
         this.owner.executor.shutdown();
         Thread.currentThread().interrupt();
      }
   }
}
