package app.restore.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.galtator.ui.WriteMode;
import t3.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.context.ServiceContext;

/**
 * Runs write batches on a {@link java.util.concurrent.ThreadPoolExecutor} with two threads fed by a
 * LinkedBlockingQueue, so that new batches can be submitted while earlier ones are being written. The executor shuts
 * down when closed.
 */

public class RestoreExecutor implements AutoCloseable
{
   final ExecutorService executor;
   private final ServiceContext client;
   private final Connection2 connection;
   private final String database;
   private final String collection;
   /**
    * The pool's own work queue. Its size is read in submit to slow down producers.
    */
   private final LinkedBlockingQueue queue = new LinkedBlockingQueue();
   final AtomicBoolean running = new AtomicBoolean( true );
   final AtomicReference<Throwable> failure = new AtomicReference<>();

   public RestoreExecutor( final ServiceContext client, final Connection2 connection, final String database, final String collection )
   {
      this.client = client;
      this.connection = connection;
      this.database = database;
      this.collection = collection;
      // Two fixed threads, so at most two batches write at once and their order of completion is
      // not fixed. AbortPolicy rejects work after shutdown, and submit then returns false.
      this.executor
         = new ThreadPoolExecutor( 2, 2, 0L, TimeUnit.MILLISECONDS, this.queue,
            NamedThread.threadFactory( RestoreExecutor.class.getSimpleName() ),
            new ThreadPoolExecutor.AbortPolicy() );
   }

   public boolean isRunning()
   {
      return this.running.get();
   }

   /**
    * Queues a batch for writing, pausing briefly first when more than two batches are waiting.
    * 
    * @param documents the documents to write
    * @param writeMode how the documents are written
    * @return false if the batch could not be queued
    */
   public boolean submit( final List<Document> documents, final WriteMode writeMode )
   {
      // This is a single two-second pause, not a wait until the queue drains, so the queue can
      // still grow.
      if( this.queue.size() > 2 )
      {
         LockSupport.parkNanos( TimeUnit.SECONDS.toNanos( 2 ) );
      }

      try
      {
         if( documents == null || documents.isEmpty() )
         {
            throw new IllegalArgumentException( "Documents list is null or empty" );
         }

         this.executor.execute( new WriteRunnable( this, this.client, this.connection, this.database, this.collection,
            new ArrayList<>( documents ), writeMode ) );
         return true;
      }
      catch( final Exception e )
      {
         Logger.error( e );
         // Only the first failure is kept; later ones are logged and dropped.
         this.failure.compareAndSet( null, e );
         return false;
      }
   }

   @Override
   public void close()
   {
      try
      {
         if( !this.executor.isShutdown() )
         {
            this.executor.shutdown();
         }
      }
      catch( final Exception ex )
      {
         Logger.error( ex );
      }
   }

   /**
    * Shuts down the pool and blocks until every queued batch has finished. After this call no more
    * batches can be submitted.
    */
   public boolean awaitCompletion() throws InterruptedException
   {
      this.executor.shutdown();
      return this.executor.awaitTermination( Long.MAX_VALUE, TimeUnit.MILLISECONDS );
   }

   public Throwable getFailure()
   {
      return this.failure.get();
   }
}
