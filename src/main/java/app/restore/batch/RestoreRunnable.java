/*
 * Drives one restore on its own thread. It reads batches from a batch source and sorts each
 * document by its id into overwrite, insert-as-new or abort lists, leaving out ids in the skip
 * set. Each non-empty list goes to a RestoreExecutor with the matching write mode. Once the source
 * is drained, it waits for all writes and completes the shared future, either normally or with the
 * executor's recorded failure. An interrupt of the thread, checked before each submit or raised
 * while waiting, ends the run with a CancellationException.
 */
package app.restore.batch;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.cache.secure.StoreException;
import app.galtator.ui.WriteMode;
import java.util.concurrent.CancellationException;

class RestoreRunnable implements Runnable
{
   final RestoreTask restorer;
   private final String collection;
   private final IdSet overwriteIds;
   private final IdSet skipIds;
   private final IdSet insertAsNewIds;
   private final BatchSource batchSource;
   private final CompletableFuture<Void> result;

   public RestoreRunnable( final RestoreTask restorer, final String collection, final IdSet overwriteIds,
      final IdSet skipIds, final IdSet insertAsNewIds,
      final BatchSource batchSource, final CompletableFuture<Void> result )
      throws StoreException
   {
      this.restorer = restorer;
      this.collection = collection;
      this.overwriteIds = overwriteIds;
      this.skipIds = skipIds;
      this.insertAsNewIds = insertAsNewIds;
      this.batchSource = batchSource;
      this.result = result;
   }

   @Override
   public void run()
   {
      try( final RestoreExecutor executor = new RestoreExecutor( this.restorer.client, this.restorer.connection,
         this.restorer.database, this.collection ) )
      {
         // Closes the batch source before awaitCompletion, and also on any early return. On such a
         // return the outer resource closes the executor, which shuts the pool down so it accepts
         // no new batches.
         try( final var source = this.batchSource )
         {
            this.batchSource.init();
            while( this.batchSource.hasNext() )
            {
               final var abort = new ArrayList<Document>();
               final var overwriteDocuments = new ArrayList<Document>();
               final var insertAsNewDocuments = new ArrayList<Document>();
               // This local shadows the future field, which is reached only as this.result.
               final var result = this.batchSource.nextBatch( 1000 );
               for( final var document : result )
               {
                  final var id = DocumentId.fromDocument( document );
                  // Overwrite wins over insert-as-new, and both win over skip, so an id found in
                  // several sets goes to the first match. An id found in none is written in abort
                  // mode.
                  if( this.overwriteIds.contains( id ) )
                  {
                     overwriteDocuments.add( document );
                  }
                  else if( this.insertAsNewIds.contains( id ) )
                  {
                     insertAsNewDocuments.add( document );
                  }
                  else if( !this.skipIds.contains( id ) )
                  {
                     abort.add( document );
                  }
               }

               // Write the documents to MongoDB
               if( !abort.isEmpty() )
               {
                  // Checked before each submit so that a cancel from RestoreTask stops further
                  // writes from being queued; writes already queued stay in the pool.
                  if( Thread.currentThread().isInterrupted() )
                  {
                     this.result.completeExceptionally( new CancellationException( "Restore process was stopped by user." ) );
                     return;
                  }
                  // submit returns false when the pool rejects the batch, for instance after a
                  // failed write has shut it down. Because submit only records a failure if none
                  // was set yet, the error passed on is the write's own error when one was
                  // recorded first.
                  if( !executor.submit( abort, WriteMode.ABORT ) )
                  {
                     this.result.completeExceptionally( executor.getFailure() );
                     return;
                  }
               }
               if( !overwriteDocuments.isEmpty() )
               {
                  if( Thread.currentThread().isInterrupted() )
                  {
                     this.result.completeExceptionally( new CancellationException( "Restore process was stopped by user." ) );
                     return;
                  }
                  if( !executor.submit( overwriteDocuments, WriteMode.OVERWRITE_EXISTING_DOCUMENTS ) )
                  {
                     this.result.completeExceptionally( executor.getFailure() );
                     return;
                  }
               }
               if( !insertAsNewDocuments.isEmpty() )
               {
                  if( Thread.currentThread().isInterrupted() )
                  {
                     this.result.completeExceptionally( new CancellationException( "Restore process was stopped by user." ) );
                     return;
                  }
                  if( !executor.submit( insertAsNewDocuments, WriteMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS ) )
                  {
                     this.result.completeExceptionally( executor.getFailure() );
                     return;
                  }
               }
            }
         }

         // awaitCompletion shuts the pool down and waits with no practical limit. Only a failed
         // write clears running, so running decides between normal and exceptional completion.
         executor.awaitCompletion();
         if( executor.isRunning() )
         {
            this.result.complete( null );
         }
         else
         {
            this.result.completeExceptionally( executor.getFailure() );
         }
      }
      catch( final InterruptedException | MongoInterruptedException e )
      {
         Logger.error( e );
         this.result.completeExceptionally( new CancellationException( "Restore process was stopped by user." ) );
         // Sets the thread's interrupt flag again after the interruption was handled here.
         Thread.currentThread().interrupt();
      }
      catch( final Exception e )
      {
         Logger.error( e );
         this.result.completeExceptionally( e );
         Thread.currentThread().interrupt();
      }

   }
}
