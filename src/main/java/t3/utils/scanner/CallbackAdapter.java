/*
 * Turns a retriever's outcome into session state: success clears the cancelled flag, interruption
 * or error sets it, and every outcome re-enables the scanner that scan() disabled.
 */
package t3.utils.scanner;

import t3.utils.schema.ScanJob;

class CallbackAdapter implements RetrieverCallback
{
	final ScanJob session;
	final IndexLoaderImpl scanState;

	CallbackAdapter(IndexLoaderImpl scanState, ScanJob session)
	{
		this.scanState = scanState;
		this.session = session;
	}

	@Override
	public void onSuccess()
	{
		finish(false);
	}

	@Override
	public void onInterrupted()
	{
		finish(true);
	}

	@Override
	public void onError()
	{
		finish(true);
	}

	private void finish(boolean cancelled)
	{
		scanState.enabled = true;
		session.setCancelled(cancelled);
	}
}
