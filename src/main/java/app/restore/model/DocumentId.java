/*
 * Wraps a document's _id value so it can serve as a key in sets and maps, with equality and
 * hashing based on the value's string form. Factory methods build it from a BSON document, a
 * record field or parsed JSON text. toKeyString serializes the value back to JSON.
 */
package app.restore.model;

import java.util.Objects;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentConverter;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.parsing.JsonParseException;
import app.utils.uuid.DocumentSerializer;

public class DocumentId
{

   private final Object id;

   private DocumentId( final Object id )
   {
      this.id = id;
   }

   public static DocumentId of( final Object id )
   {
      return new DocumentId( id );
   }

   public Object getId()
   {
      return id;
   }

   @Override
   public boolean equals( final Object o )
   {
      if( this == o )
      {
         return true;
      }
      if( o == null )
      {
         return false;
      }
      if( getClass() != o.getClass() )
      {
         return toString().equals( o.toString() );
      }
      final var other = (DocumentId) o;
      // Comparing string forms makes ids of different types with the same text equal; for example
      // the number 5 and the string "5" both give "5". hashCode hashes the same string, so the two
      // methods stay consistent.
      return Objects.equals( id.toString(), other.id.toString() );
   }

   @Override
   public int hashCode()
   {
      return Objects.hash( id.toString() );
   }

   public static DocumentId fromRecord( final DocumentField field )
   {
      return new DocumentId( field.findSelfField().getValue() );
   }

   public static DocumentId fromDocument( final Document document )
   {
      return new DocumentId( document.get( "_id" ) );
   }

   public static DocumentId parse( final String id )
   {
      try
      {
         final var parsed = new JsonParser2().parse( id, true );
         return new DocumentId( parsed.getValue() );
      }
      catch( final JsonParseException e )
      {
         throw new RuntimeException( e );
      }
   }

   public String toKeyString()
   {
      return new DocumentSerializer().toJson( new DocumentField2( "", DocumentConverter.fieldTypeOf( id ), id ) );
   }
}
