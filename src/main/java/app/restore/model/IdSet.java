/*
 * Wraps a set of document ids that the restore uses to decide how each document is written.
 * Lookups rely on DocumentId equality, which compares ids by their string form. of wraps the given
 * set directly, so later changes to that set show through here, while empty starts with its own
 * HashSet.
 */
package app.restore.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IdSet implements Iterable<DocumentId>
{
   private final Set<DocumentId> ids;

   private IdSet( final Set<DocumentId> ids )
   {
      this.ids = ids;
   }

   private IdSet()
   {
      this.ids = new HashSet<>();
   }

   public void add( final DocumentId id )
   {
      this.ids.add( id );
   }

   public boolean remove( final DocumentId id )
   {
      return this.ids.remove( id );
   }

   public boolean contains( final DocumentId id )
   {
      return this.ids.contains( id );
   }

   public boolean isEmpty()
   {
      return this.ids.isEmpty();
   }

   public int size()
   {
      return this.ids.size();
   }

   @Override
   public Iterator<DocumentId> iterator()
   {
      return this.ids.iterator();
   }

   public static IdSet of( final Set<DocumentId> data )
   {
      return new IdSet( data );
   }

   public static IdSet empty()
   {
      return new IdSet();
   }

}
