/*
 * Loads a collection's index names into an AggregationPanel when a timer fires, then reveals the
 * panel's content. run posts work through WidgetUtils.asyncExec. That work waits up to five
 * seconds for the connection's future and stores either the names or a fallback. It then posts a
 * second step that swaps the stack layout to contentControl and runs the optional callback.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.utils.connman.Connection2;
import t3.utils.LicenseChecker;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.WidgetUtils;

class IndexLoadTask extends TimerTask {

	final Connection2 indexSource;
	final String database;
	final String collection;
	final Runnable onLoaded;
	
	final AggregationPanel panel;
	
	IndexLoadTask (final AggregationPanel panel,
			final Connection2 indexSource,
			final String database, final String collection,
			final Runnable onLoaded) {
		this.panel = panel;
		this.indexSource = indexSource;
		this.database = database;
		this.collection = collection;
		this.onLoaded = onLoaded;
	}
		
	@Override
	public void run() {

		final Connection2 idxSrc = indexSource;
		final String db = database;
		final String clxn = collection;
		final Runnable onIndex = onLoaded;
		
		WidgetUtils.asyncExec(() -> {
			
			final ListenableFuture<List<String>> fromFuture =
					idxSrc.loadIndexNames(db, clxn, Connection2.createIndexQuery(db, clxn));
			
			try {
				// On an execution failure, an interrupt or a timeout, the panel still gets a
				// usable one-entry list holding "_id_", and an error dialog is shown.
				panel.indexNames = fromFuture.get(5L, TimeUnit.SECONDS);
			} catch (ExecutionException | InterruptedException | TimeoutException ex) {
				panel.indexNames = Collections.singletonList("_id_");
				MessageDialogs.showError
				(panel.getShell(), "Failed to load indexes.", LicenseChecker.getAppName() + 
						" was unable to load collection's indexes.");
			}
			finally {
				// This runs from finally, so the content is revealed and onLoaded is called
				// whether loading succeeded or not.
				WidgetUtils.asyncExec(() -> {
					panel.stackLayout.topControl = panel.contentControl;
					panel.stackComposite.layout(true);
					if (onIndex != null)
						onIndex.run();
				});
			}
			
		});
		
	}
	
}
