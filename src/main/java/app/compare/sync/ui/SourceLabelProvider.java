/*
 * Labels a comparison entry with its source collection name, formatted using the source connection
 * whose id matches the entry's source config.
 */
package app.compare.sync.ui;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.evnorio.CollectionConfig;
import app.compare.sync.ui.model.ComparisonEntry;
import app.utils.connman.Connection2;
import t3.utils.swt.StyledLabelProvider;

class SourceLabelProvider extends StyledLabelProvider
{
	final ByteLengthWeigher view;

	SourceLabelProvider( ByteLengthWeigher view )
	{
		this.view = view;
	}

	public StyledString getStyledText( Object element )
	{
		ComparisonEntry entry = (ComparisonEntry) element;
		CollectionConfig collectionConfig = entry.getSourceConfig();
		Connection2 sourceConnection = null;

		// The loop has no break, so if ids are duplicated the last match wins. If nothing matches,
		// the connection stays null and is passed on as is.
		for( Connection2 i : (List<Connection2>) view.sourceConnections )
		{
			if( Objects.equals( collectionConfig.getConnectionId(), i.getId() ))
				sourceConnection = i;
		}

		StyledString textToDisplay = Connection2.formatCollectionName( sourceConnection,
			collectionConfig.getDatabaseName(), collectionConfig.getCollectionName() );

		return textToDisplay;
	}
}
