package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;
import app.utils.document.DocumentField;
import app.utils.document.ExpiringRecord;
import t3.utils.requests.RequestTracker;

/**
 * Allows over-network calls for collection statistics to be made at most once a minute. The request is sent if
 * it hasn't yet been made or if more than {@link #MAX_AGE_MS} milliseconds have elapsed since the last request.
 * No additional requests will be made until the previous request has completed.
 */
public class ServerStatsCache
{
	/**
	 * One minute. Stats older than this are fetched again on the next refresh.
	 */
	private static final int MAX_AGE_MS = 60000;
	private final Connection database;
	/**
	 * Two independent caches: one keyed by a single string, one keyed by a (db, collection) pair.
	 * Each stats map is also the lock for its matching futures map.
	 */
	private final Map<String, DocumentField> statsByCollectionKey = new HashMap<>();// the stats for each collection
	private final Map<String, RequestTracker> futuresByKey = new HashMap<>();// the futures that hold the stats
	private final Map<Pair<String, String>, DocumentField> statsByPairKey = new HashMap<>();// the stats by db and collection name
	private final Map<Pair<String, String>, RequestTracker> futuresByPair = new HashMap<>();
	/**
	 * Compared by identity. It sits in a stats map while a request is outstanding, so refresh
	 * sends no second request.
	 */
	private final DocumentField pendingMarker = new DocumentField();// a marker for when the stats are being fetched


	public ServerStatsCache( final Connection database )
	{
		this.database = database;
	}


	public void clear()
	{
		// Only cached stats are dropped; the request trackers are kept. A pending marker is
		// dropped too, so the next refresh sends a request even while one is in flight.
		synchronized( statsByCollectionKey )
		{
			statsByCollectionKey.clear();
		}

		synchronized( statsByPairKey )
		{
			statsByPairKey.clear();
		}
	}


	public void invalidate( final String key )
	{
		synchronized( statsByCollectionKey )
		{
			statsByCollectionKey.remove( key );
		}

		synchronized( statsByPairKey )
		{
			statsByPairKey.remove( key );
		}

		refresh( key );
	}


	/**
	 * Marks the collection stats for a given database/collection as no longer valid and refreshes them immediately
	 *
	 * @param db
	 * 	the database
	 * @param collection
	 * 	the collection
	 */
	public void invalidate( final String db, final String collection )
	{
		// Removing first ensures that a request is sent even if stats are fresh or a request is
		// pending.
		removePair( db, collection );
		refreshPair( db, collection );
	}


	/**
	 * Gets the collection stats if they're more than one minute old
	 *
	 * @param key
	 * 	the key to get the {@link RequestTracker} for
	 */
	public void refresh( final String key )
	{
		synchronized( statsByCollectionKey )
		{
			final DocumentField stats = statsByCollectionKey.get( key );
			if( null != stats )
			{
				boolean upToDate = true;
				// Only an ExpiringRecord can age. Any other stored value counts as up to date
				// until it is removed.
				if( stats != pendingMarker && stats instanceof ExpiringRecord )
					upToDate = !((ExpiringRecord)stats).isOlderThan( MAX_AGE_MS );

				// a pending request or fresh stats need no new request
				if( upToDate )
					return;
			}

			// this mechanism prevents sending further requests while one is pending
			statsByCollectionKey.put( key, pendingMarker );
		}

		// Called outside the lock so the lock is not held while the loader is invoked.
		fetch( key, null, null );
	}


	/**
	 * Gets the collection stats
	 *
	 * @param key
	 * 	the key to get the {@link RequestTracker} for
	 * @param onSuccess
	 * 	consumes the result when completed successfully
	 * @param onFailure
	 * 	consumes the failure exception when the request fails
	 */
	public void fetch( final String key, final Consumer<DocumentField> onSuccess, final Consumer<Throwable> onFailure )
	{
		final RequestTracker future;
		final long latestId;
		synchronized( statsByCollectionKey )
		{
			// One tracker per key, reused across requests. latestId identifies this request to it.
			future = futuresByKey.computeIfAbsent( key, s -> new RequestTracker() );
			latestId = future.startRequest();
		}

		database.getStatsLoader().loadStats( database, key, future_response ->
		{
			boolean success = false;
			ExpiringRecord response = null;

			synchronized( statsByCollectionKey )
			{
				// Wrapped in an ExpiringRecord so refresh can judge its age.
				response = new ExpiringRecord( future_response );
				// The result is stored only if the tracker accepts it for latestId. Otherwise it
				// is dropped and onSuccess is not called.
				if( future.complete( latestId, response ) )
				{
					statsByCollectionKey.put( key, response );
					success = true;
				}
			}

			// Callbacks run outside the lock.
			if( success && null != onSuccess )
			{
				onSuccess.accept( response );
			}

		}, exception ->
		{
			boolean failure = false;

			synchronized( statsByCollectionKey )
			{
				if( future.fail( latestId, exception ) )
				{
					// Only the pending marker is removed, so the next refresh can retry. A real
					// stats entry already in the map is kept.
					if( statsByCollectionKey.get( key ) == pendingMarker )
					{
						statsByCollectionKey.remove( key );
					}

					failure = true;
				}
			}

			if( failure && null != onFailure )
				onFailure.accept( exception );
		} );
	}


	/**
	 * Returns the future information about the collection stats and refreshes them if they're more than {@link
	 * #MAX_AGE_MS} old.
	 *
	 * @param key
	 * 	the collection key
	 *
	 * @return the future that should complete upon the stats being retrieved
	 */
	public ListenableFuture getFuture( final String key )
	{
		// Refreshing first means a stale or missing entry starts a request before the future is
		// read.
		refresh( key );

		final RequestTracker stats;
		synchronized( statsByCollectionKey )
		{
			stats = futuresByKey.computeIfAbsent( key, s -> new RequestTracker() );
		}
		return stats.getLatestFuture();
	}


	/**
	 * Returns the future information about the collection stats and refreshes them if they're more than {@value
	 * #MAX_AGE_MS} milliseconds old.
	 *
	 * @param db
	 * 	the database name
	 * @param collection
	 * 	the collection name
	 *
	 * @return the future that should complete upon the stats being retrieved
	 */
	public ListenableFuture getPairFuture( final String db, final String collection )
	{
		refreshPair( db, collection );

		final RequestTracker stats;
		synchronized( statsByPairKey )
		{
			stats = futuresByPair.computeIfAbsent( new Pair<>( db, collection ), ns -> new RequestTracker() );
		}
		return stats.getLatestFuture();
	}


	/**
	 * Gets the stats and the latency from the cache, waiting if necessary
	 *
	 * @param db
	 * 	the database
	 * @param collection
	 * 	the collection
	 * @param timeout_ms
	 * 	the maximum amount of time to wait in millis
	 *
	 * @return the stats and the average latency as a {@link Pair}, or null if the stats could not be retrieved
	 */
	public Pair<DocumentField, Integer> getStats( final String db, final String collection, final int timeout_ms )
	{
		// Waits at most timeout_ms. Returns null on execution failure, interruption or timeout.
		final Future<?> future = getPairFuture( db, collection );
		if( null == future )
		{
			Logger.debug( String.format( "no collection stats registered for %s.%s", db, collection ) );
			return null;
		}

		DocumentField stats = null;
		try
		{
			stats = (DocumentField)future.get( timeout_ms, TimeUnit.MILLISECONDS );
		}
		catch( final ExecutionException e )
		{
			Logger.warn( "Exception when getting collection stats", e.getCause() );
			return null;
		}
		catch( final InterruptedException | TimeoutException e )
		{
			Logger.warn( e );
			return null;
		}

		final RequestTracker latency;
		synchronized( statsByPairKey )
		{
			latency = futuresByPair.computeIfAbsent( new Pair<>( db, collection ), s -> new RequestTracker() );
		}

		// The latency comes from the same tracker that holds the stats future.
		return new Pair<>( stats, Integer.valueOf( latency.getAverageLatency() ) );
	}


	/**
	 * Drops only the cached stats; no request is sent.
	 */
	public void removePair( final String db, final String collection )
	{
		synchronized( statsByPairKey )
		{
			statsByPairKey.remove( new Pair<>( db, collection ) );
		}
	}


	public void removeKey( final String key )
	{
		synchronized( statsByCollectionKey )
		{
			statsByCollectionKey.remove( key );
		}
	}


	/**
	 * Fetches the collection stats if they're more than one minute old
	 *
	 * @param db
	 * 	the database
	 * @param collection
	 * 	the collection
	 */
	public void refreshPair( final String db, final String collection )
	{
		synchronized( statsByPairKey )
		{
			final DocumentField stats = statsByPairKey.get( new Pair<>( db, collection ) );

			if( null != stats )
			{
				boolean upToDate = true;
				if( stats != pendingMarker && stats instanceof ExpiringRecord )
					upToDate = !((ExpiringRecord)stats).isOlderThan( MAX_AGE_MS );

				// a pending request or fresh stats need no new request
				if( upToDate )
					return;
			}

			// this mechanism prevents sending further requests while one is pending
			statsByPairKey.put( new Pair<>( db, collection ), pendingMarker );
		}

		fetchPair( db, collection, null, null );
	}


	/**
	 * Fetches the collection stats
	 *
	 * @param db
	 * 	the database
	 * @param collection
	 * 	the collection
	 * @param onSuccess
	 * 	consumes the result when completed successfully
	 * @param onFailure
	 * 	consumes the failure exception when the request fails
	 */
	public void fetchPair( final String db, final String collection, final Consumer<DocumentField> onSuccess,
	                       final Consumer<Throwable> onFailure )
	{
		final RequestTracker future;
		final long latestId;
		synchronized( statsByPairKey )
		{
			final Pair<String, String> ns = new Pair<>( db, collection );
			future = futuresByPair.computeIfAbsent( ns, pair -> new RequestTracker() );
			latestId = future.startRequest();
		}

		// Works like fetch, except that every failure is logged, including ones the tracker
		// rejects.
		database.getStatsLoader().loadCollectionStats( database, db, collection, future_response ->
		{
			boolean success = false;
			ExpiringRecord response = null;

			synchronized( statsByPairKey )
			{
				response = new ExpiringRecord( future_response );
				if( future.complete( latestId, response ) )
				{
					statsByPairKey.put( new Pair<>( db, collection ), response );
					success = true;
				}
			}

			if( success && null != onSuccess )
				onSuccess.accept( response );

		}, exception ->
		{
			Logger.warn( exception );
			boolean failure = false;

			synchronized( statsByPairKey )
			{
				if( future.fail( latestId, exception ) )
				{
					final var pair = new Pair<>( db, collection );
					if( statsByPairKey.get( pair ) == pendingMarker )
					{
						statsByPairKey.remove( pair );
					}

					failure = true;
				}
			}

			if( failure && null != onFailure )
				onFailure.accept( exception );
		} );
	}
}
