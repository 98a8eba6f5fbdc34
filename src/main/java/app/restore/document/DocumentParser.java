/*
 * Turns a deletion record's stored bytes into a BSON document by decoding them to JSON text and
 * parsing that text.
 */
package app.restore.document;

import org.bson.Document;

import app.changelog.ChangeData;
import app.changelog.deletion.DeletionData;

public class DocumentParser
{
   public static Document parseDocument( final DeletionData data )
   {
      return Document.parse( ChangeData.fromBytes( data.getData() ) );
   }
}
