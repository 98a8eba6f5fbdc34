/*
 * Holds a filter document and an update document built together, as returned by
 * RestoreDocuments.buildUpdates.
 */
package app.restore.document;

import org.bson.Document;

public class DocumentPair
{
   public final Document filter;
   public final Document update;

   public DocumentPair( final Document filter, final Document update )
   {
      this.filter = filter;
      this.update = update;
   }
}
