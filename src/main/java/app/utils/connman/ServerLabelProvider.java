/*
 * Labels server entries in a JFace viewer: ReplicaQuery elements show their display name, with a
 * mongos suffix or the replica-set name appended, and anything else gets the fallback text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.servers.MongosDescription;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.servers.ReplicaSetMemberDescription;

class ServerLabelProvider extends LabelProvider
{
	final ConnectionDialog owner;


	ServerLabelProvider( final ConnectionDialog owner )
	{
		super();
		this.owner = owner;
	}


	@Override
	public String getText( final Object element )
	{
		if( null != element && element instanceof ReplicaQuery )
		{
			final var builder = new StringBuilder( ((ReplicaQuery)element).getDisplayName() );
			if( element instanceof MongosDescription )
			{
				builder.append( " (mongos)" );
			}
			else if( element instanceof ReplicaSetMemberDescription )
			{
				// An empty set name adds nothing; for example, host:27017 in set rs0 becomes
				// host:27017 - rs0.
				final var replicaSetName = ((ReplicaSetMemberDescription)element).getReplicaSet().name;
				if( !replicaSetName.isEmpty() )
				{
					builder.append( " - " );
					builder.append( replicaSetName );
				}
			}

			return builder.toString().strip();
		}
		else if( null != element )
		{
			// Null elements skip this log line and just get the fallback text.
			Logger.error( "Expected DBServerDescription but received {0}", element.getClass() );
		}

		return "<invalid entry>";
	}
}
