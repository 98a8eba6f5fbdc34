/*
 * Labels a comparison entry with its target collection name, formatted using the target connection
 * whose id matches the entry's target config.
 */
package app.compare.sync.ui;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import app.evnorio.CollectionConfig;
import app.compare.sync.ui.model.ComparisonEntry;
import app.utils.connman.Connection2;
import t3.utils.swt.StyledLabelProvider;

class TargetLabelProvider extends StyledLabelProvider
{
	final ByteLengthWeigher view;

	TargetLabelProvider( ByteLengthWeigher view )
	{
		this.view = view;
	}

	public StyledString getStyledText( Object element )
	{
		ComparisonEntry entry = (ComparisonEntry) element;
		CollectionConfig collectionConfig = entry.getTargetConfig();
		Connection2 targetConnection = null;

		// The loop has no break, so if ids are duplicated the last match wins. If nothing matches,
		// the connection stays null and is passed on as is.
		for( Connection2 i : (List<Connection2>) view.targetConnections )
		{
			if( Objects.equals( collectionConfig.getConnectionId(), i.getId() ))
				targetConnection = i;
		}

		StyledString textToDisplay = Connection2.formatCollectionName( targetConnection,
			collectionConfig.getDatabaseName(), collectionConfig.getCollectionName() );

		return textToDisplay;
	}
}
