package app.analysis.ui;

import java.util.function.BiConsumer;

import org.pmw.tinylog.Logger;

import t3.analysis.model.AnalysisResult;

/**
 * Reads a saved analysis result off the UI thread and hands it, or the error, to the consumer
 * (on the reading thread).
 */
class OpenResultsTask implements Runnable {

	final AnalysisController controller;
	final String path;
	final String folder;
	final String fileName;
	final BiConsumer<AnalysisResult, Throwable> consumer;

	@SuppressWarnings("unchecked")
	OpenResultsTask(AnalysisController controller, String path, String folder, String fileName, BiConsumer consumer) {
		this.controller = controller;
		this.path = path;
		this.folder = folder;
		this.fileName = fileName;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		final AnalysisResult result;
		try {
			result = AnalysisResult.load(path);
		} catch (Exception e) {
			Logger.debug(e);
			consumer.accept(null, e);
			return;
		}
		// The location is remembered, so a later save goes back to the same file.
		result.setFolder(folder);
		result.setFileName(fileName);
		consumer.accept(result, null);
	}
}
