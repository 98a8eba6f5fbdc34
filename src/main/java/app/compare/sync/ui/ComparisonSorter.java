package app.compare.sync.ui;

import java.util.Comparator;

import app.compare.sync.ui.model.ComparisonEntry;
import app.evnorio.CollectionConfig;

/**
 * Orders the comparisons of a set by source database and collection, then by target database and
 * collection, the way the setup table lists them.
 */
class ComparisonSorter implements Comparator<ComparisonEntry>
{
	final ComparisonSet comparisonSet;

	ComparisonSorter( ComparisonSet comparisonSet )
	{
		this.comparisonSet = comparisonSet;
	}

	@Override
	public int compare( ComparisonEntry left, ComparisonEntry right )
	{
		int result = compare( left.getSourceConfig(), right.getSourceConfig() );
		return result != 0 ? result : compare( left.getTargetConfig(), right.getTargetConfig() );
	}

	private static int compare( CollectionConfig left, CollectionConfig right )
	{
		int result = String.valueOf( left.getDatabaseName() ).compareToIgnoreCase( String.valueOf( right.getDatabaseName() ) );
		return result != 0 ? result
			: String.valueOf( left.getCollectionName() ).compareToIgnoreCase( String.valueOf( right.getCollectionName() ) );
	}
}
