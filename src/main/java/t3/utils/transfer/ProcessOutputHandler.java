/*
 * Applies events parsed from the tool's output to one CollectionTask, updating its per-collection
 * child tasks and its overall counters. A database and collection pair becomes the child key
 * "db.coll", and role events use the key that userRolesName builds for the id. Two sets make sure
 * the first document count per namespace and the first role event per id each add one to the done
 * counter.
 */
package t3.utils.transfer;

import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import db.tools.StageNode;
import t3.utils.NamespaceKey;
import app.utils.docsview.MessageLevel;
import t3.utils.progress.ProgressTask;

class ProcessOutputHandler implements StageNode {

	/**
	 * Namespaces already counted by onDocumentCount; this depends on NamespaceKey equality.
	 */
	private final Set<NamespaceKey> seenPairs;
	/**
	 * Role ids already handled, so repeated role lines are ignored.
	 */
	private final Set seenIds;
	final CollectionTask operation;

	ProcessOutputHandler(CollectionTask operation) {
		this.operation = operation;
		seenPairs = new HashSet<>();
		seenIds = new HashSet<>();
	}

	@Override
	public void onMessage(String database, String collection, String message, Optional file) {
		// The file value is cast to a String optional; a path that fails to parse leaves the
		// message set but attaches nothing.
		operation.withOperation(CollectionTask.qualify(database, collection), (Consumer<ProgressTask>) t -> {
			t.setMessage(message);
			((Optional<String>) file).flatMap(this::parsePath).ifPresent(t::attachPath);
		});
	}

	private Optional<Path> parsePath(String strPath) {

			try {
				
				// Example: "'out/a.bson'" becomes the path out/a.bson; a blank string, or one that
				// Path.of rejects, gives empty.
				if(StringUtils.isBlank(strPath)) {
					return Optional.empty();
				}
				
				// the tool may print the path wrapped in single quotes
				if(strPath.startsWith("'") && strPath.endsWith("'")) {
					// A lone quote character passes this test; substring(1, 0) then throws, and
					// the catch returns empty.
					strPath = strPath.substring(1, strPath.length() - 1);
				}
				Path path = Path.of(strPath);
				return Optional.ofNullable(path);
			} catch (Exception ex) {
				return Optional.empty();
			}
	}

	@Override
	public void onProgress(String database, String collection, long current, long total) {
		// The task-wide counters take the values of whichever collection reported last, so
		// getTimeout and getDeadline follow that collection.
		operation.progressTotal.set(total);
		operation.progressDone.set(current);
		operation.withOperation(CollectionTask.qualify(database, collection),
				(Consumer<ProgressTask>) t -> t.setProgress(current, total));
	}

	@Override
	public void onDocumentCount(String database, String collection, String message, long count) {

		NamespaceKey key = new NamespaceKey(database, collection);
		// Only the first count for a namespace increments the done counter.
		if (!seenPairs.contains(key)) {
			operation.progressDone.incrementAndGet();
			seenPairs.add(key);
		}

		operation.withOperation(CollectionTask.qualify(database, collection), (Consumer<ProgressTask>) t -> {
			// When the child exists, both counters become this count (for example 500 and 500),
			// which replaces the increment made just above.
			operation.progressTotal.set(count);
			operation.progressDone.set(count);

			t.setProgress(count, count);
			// Uses US grouping, so a count of 1234567 in shop.orders reads "shop.orders: 1,234,567
			// documents".
			t.report(database + "." + collection + ": " + NumberFormat.getNumberInstance(Locale.US).format(count) + " documents",
					MessageLevel.NORMAL);
			t.complete();
			t.setExitCode(operation.getProcess().getExitCode());
		});
	}

	@Override
	public void onError(String message) {
		final var exception = new Exception(message);
		// Every task fails: the parent with the raw message, and each child with a "Failed"
		// exception wrapping it.
		operation.parentOperation.fail("", exception);
		final var wrapper = new Exception("Failed", exception);
		operation.childOperations.values().forEach(p -> p.fail("", wrapper));
	}

	@Override
	public void onRolesFound(String id) {

		if (seenIds.contains(id)) {
			return;
		}
		operation.progressDone.incrementAndGet();
		seenIds.add(id);
		operation.withOperation(CollectionTask.userRolesName(id), (Consumer<ProgressTask>) ProgressTask::complete);
	}

	@Override
	public void onUnparsedOutput(String line) {
		Logger.warn("Unparsed output: |{0}|", line);
		// A line that reads "done", in any case and with surrounding whitespace ignored, is logged
		// but not reported.
		if ("done".equals(line.trim().toLowerCase())) {
			return;
		}

		operation.report(line, MessageLevel.WARNING);
	}

	@Override
	public void onRepairCursor(String database, String collection, long count) {
		// Only reports the count; progress is left unchanged.
		operation.withOperation(CollectionTask.qualify(database, collection),
				(Consumer<ProgressTask>) t -> t.report("Repair cursor found " + count + " documents", MessageLevel.NORMAL));
	}

	@Override
	public void onRepairDone(String database, String collection, long count) {
		operation.withOperation(CollectionTask.qualify(database, collection),
				(Consumer<ProgressTask>) t -> t.setProgress(count, -2L));
	}
}
