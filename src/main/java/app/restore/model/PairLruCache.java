/*
 * Maps document ids to a pair of a filter and a field document, and drops the oldest inserted
 * entry once more than 1000 are held. Because the default LinkedHashMap constructor is used, the
 * order is insertion order, not access order. getFields and getFilter expect the id to be present.
 */
package app.restore.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import org.bson.Document;

public class PairLruCache extends LinkedHashMap<DocumentId, Pair<Document, Document>>
{

   public void put2( final DocumentId id, final Document filter, final Document data )
   {
      this.put( id, new Pair<>( filter, data ) );
   }

   public boolean contains( final DocumentId id )
   {
      return this.containsKey( id );
   }

   public Document getFields( final DocumentId id )
   {
      return this.get( id ).getValue();
   }

   public Document getFilter( final DocumentId id )
   {
      return this.get( id ).getKey();
   }

   @Override
   protected boolean removeEldestEntry( final Map.Entry<DocumentId, Pair<Document, Document>> eldest )
   {
      return this.size() > 1000;
   }

   public static PairLruCache create()
   {
      return new PairLruCache();
   }
}
