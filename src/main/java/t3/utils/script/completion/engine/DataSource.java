package t3.utils.script.completion.engine;

import java.util.function.Supplier;

import org.apache.commons.text.StringEscapeUtils;

import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.CommandDescriptor;

/**
 * The completion engine of the aggregation editor. The stage being edited is analysed inside the
 * pipeline built from the editor's stages; its fields always come from the editor's own database
 * and collection, whatever the analysed text names. The stages before it reach the engine in the
 * analysed text (AggregatePipelineCompletion puts them there), so the pipeline supplier is not read
 * here.
 */
public class DataSource extends CommandAnalyzer {

	private final Supplier databaseNameSupplier;

	private final Supplier collectionNameSupplier;

	public DataSource(final Supplier pipelineSupplier, final Supplier databaseNameSupplier,
			final Supplier collectionNameSupplier) {
		this.databaseNameSupplier = databaseNameSupplier;
		this.collectionNameSupplier = collectionNameSupplier;
	}

	@Override
	protected String collectionScript(final CommandDescriptor chain) {
		Object database = this.databaseNameSupplier.get();
		Object collection = this.collectionNameSupplier.get();
		if (database == null || collection == null) {
			return super.collectionScript(chain);
		}
		return "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(database.toString()) + "\").getCollection(\""
				+ StringEscapeUtils.escapeEcmaScript(collection.toString()) + "\")";
	}
}
