/*
 * Builds import tasks that read JSON documents from a source and write them through an
 * ImportSession into a database collection under a conflict mode. The variants differ only in how
 * the source is given (text, path or DataSource) and in whether the session gets a Connection or a
 * ConnectionRef. createMasked instead places a masking processor between the source and the
 * session, and it can give the source a sample limit.
 */
package t3.utils.transfer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransformer;
import t3.features.FeatureFlags;
import app.utils.connman.Connection;
import app.utils.connman.provider.ConnectionRef;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import dbtool.utils.export.DataSource;
import dbtool.utils.export.StringDataSource;
import t3.utils.pylo.documents.JsonDocumentSource;

public class ImportStepFactory {

	/**
	 * Text import: the whole text is held in memory through a StringDataSource.
	 */
	public static t3.utils.transfer.jobs.task.ImportTask createFromText(String text, Connection connection, String database,
			String collection, ImportConflictMode conflictMode) {
		t3.utils.transfer.jobs.task.ImportTask task = new t3.utils.transfer.jobs.task.ImportTask(
				new JsonDocumentSource(new StringDataSource(text)),
				new t3.utils.transfer.jobs.session.ImportSession(connection, database, collection, conflictMode));
		return task;
	}

	public static t3.utils.transfer.jobs.task.ImportTask createFromPath(Path path, Connection connection, String database,
			String collection, ImportConflictMode conflictMode) {

		t3.utils.transfer.jobs.task.ImportTask task = new t3.utils.transfer.jobs.task.ImportTask(
				new JsonDocumentSource(FileDataSource.fromPath(path)),
				new t3.utils.transfer.jobs.session.ImportSession(connection, database, collection, conflictMode));
		return task;
	}

	public static t3.utils.transfer.jobs.task.ImportTask create(DataSource source, Connection connection, String database,
			String collection, ImportConflictMode conflictMode) {
		t3.utils.transfer.jobs.task.ImportTask task = new t3.utils.transfer.jobs.task.ImportTask(new JsonDocumentSource(source),
				new t3.utils.transfer.jobs.session.ImportSession(connection, database, collection, conflictMode));
		return task;
	}

	/**
	 * The same as create, except that the session receives a ConnectionRef instead of a
	 * Connection.
	 */
	public static t3.utils.transfer.jobs.task.ImportTask createForConnection(DataSource source, ConnectionRef connectionRef, String database,
			String collection, ImportConflictMode conflictMode) {
		t3.utils.transfer.jobs.task.ImportTask task = new t3.utils.transfer.jobs.task.ImportTask(new JsonDocumentSource(source),
				new t3.utils.transfer.jobs.session.ImportSession(connectionRef, database, collection, conflictMode));
		return task;
	}
	
	public static t3.utils.transfer.jobs.task.ImportTask createMasked(DataSource source, ConnectionRef connectionRef, String database,
			String collection, ImportConflictMode conflictMode, MaskingTab masking) {
		
		// The rule list stays empty when masking is off or no tab is given, so the transformer
		// gets no rules.
		List rule = new ArrayList<>();
		boolean sampleAdded = false;
		// Rules are read from the tab only when the feature flag is on and the tab is not null.
		if(FeatureFlags.isMaskingEnabled() && masking != null) {
			rule = masking.getRules();
			// Rules are taken from the tab even when its count is zero; only the count decides
			// sampleAdded.
			if(masking.getRuleCount() > 0) sampleAdded = true;
		}
		
		// Worked case for the source below: with flags on, a tab holding 2 rules and a sample
		// limit of 100, the source gets 100; the same tab with 0 rules gives -1.
		t3.utils.transfer.jobs.session.ImportSession session = new t3.utils.transfer.jobs.session.ImportSession(connectionRef, database, collection, conflictMode);
		// the sample limit only applies when masking rules are present; -1 means no limit
		var jsonSource = new JsonDocumentSource(source, sampleAdded && FeatureFlags.hasSampleLimit() ? FeatureFlags.sampleLimit : -1);
		
		// The session goes to the transformer, so the task is given only the resulting processor;
		// with no rules the processor is still built and sits between the source and the session.
		MaskingLogProcessor maskingProcessor = MaskingTransformer.create(session, rule, null).configure().build();
		
		t3.utils.transfer.jobs.task.ImportTask task = new t3.utils.transfer.jobs.task.ImportTask(jsonSource, maskingProcessor);
		return task;
	}

}
