package t3.utils;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.function.Consumer;

/**
 * Callbacks on futures that run on the thread completing the future.
 */
public final class FutureUtils
{
	private FutureUtils()
	{
	}

	public static <T> void addCallback(ListenableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure)
	{
		Futures.addCallback(future, new FutureCallback<T>()
		{
			@Override
			public void onSuccess(T result)
			{
				onSuccess.accept(result);
			}

			@Override
			public void onFailure(Throwable error)
			{
				onFailure.accept(error);
			}
		}, MoreExecutors.directExecutor());
	}
}
