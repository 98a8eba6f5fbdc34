package app.restore.document;

import com.mongodb.MongoClientSettings;

import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.changelog.update.UpdateData;
import t3.utils.DocumentConverter;

public class RestoreDocuments
{
   /**
    * Returns a new document with each recorded item rolled back: fields that had a prior value get
    * it back, fields that only have a new value are removed. The passed document is not changed.
    */
   public static Document applyDocument( final UpdateData data, final Document document )
   {
      final var codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
      final var documentCodec = new DocumentCodec( codecRegistry, new BsonTypeClassMap() );

      // Serialize original document into shell-compatible format
      final var json = document.toJson( JsonWriterSettings.builder().outputMode( JsonMode.SHELL ).build(), documentCodec );

      // Parse it back into a detached copy of the document
      final var restored = Document.parse( json );
      for( final var item : data.getItems() )
      {
         // An item with a prior value takes the restore path even when it also has a new value;
         // removal is only for items with no prior value.
         if( item.getBefore().isPresent() )
         {
            final var before = item.getBefore().get();
            setNested( restored, before );
         }
         else if( item.getAfter().isPresent() )
         {
            final var after = item.getAfter().get();
            // Only the first non-_id key of each new-value document is removed, so one item undoes
            // one field.
            final var firstKey = firstKey( after );
            // No previous value: remove the field
            DocumentConverter.removeKey( restored, firstKey );
         }
      }

      return restored;
   }

   /**
    * Traverse all items in UpdateData and build a pair of Documents:
    * - Filter: contains `{ _id: <value> }` + all 'before' fields
    * - Update: contains `{ _id: <value> }` + all 'after' fields (excluding _id)
    *
    * @param data the UpdateData object containing one or more items
    * @return a pair of Documents
    */
   public static DocumentPair buildUpdates( final UpdateData data )
   {
      // Both documents start with the same _id, so the filter and the update always address the
      // one recorded document.
      final var id = data.getCollectionRef();
      final var filter = new Document( "_id", id.getId() );
      final var update = new Document( "_id", id.getId() );

      for( final var item : data.getItems() )
      {
         if( item.getBefore().isPresent() )
         {
            final var before = item.getBefore().get();
            mergeFields( filter, before );
         }
         if( item.getAfter().isPresent() )
         {
            final var after = item.getAfter().get();
            mergeFields( update, after );
         }
      }

      return new DocumentPair( filter, update );
   }

   /**
    * Each dotted key is written at its full path, so "a.b.c" becomes { a: { b: { c: value } } }.
    */
   private static void mergeFields( final Document target, final Document source )
   {
      for( final var entry : source.entrySet() )
      {
         // _id is skipped so the _id already set on the target is never replaced.
         if( "_id".equals( entry.getKey() ) )
         {
            continue;
         }

         setNested( target, new Document( entry.getKey(), entry.getValue() ) );
      }
   }

   /**
    * Returns null when the document holds only _id, or nothing at all. Callers that split the
    * result would then throw.
    */
   private static String firstKey( final Document document )
   {
      for( final var entry : document.entrySet() )
      {
         if( !"_id".equals( entry.getKey() ) )
         {
            return entry.getKey();
         }
      }
      return null;
   }

   private static Object firstValue( final Document document )
   {
      for( final var entry : document.entrySet() )
      {
         if( !"_id".equals( entry.getKey() ) )
         {
            return entry.getValue();
         }
      }
      return null;
   }

   /**
    * Walks the dotted path of the first non-_id key in destination and writes its value at the
    * last segment. Numeric segments index into lists.
    */
   private static void setNested( final Document document, final Document destination )
   {
      final var keys = firstKey( destination ).split( "\\." ); // e.g., ["user", "address", "city"]
      final var lastKey = keys[ keys.length - 1 ]; // "city"

      Object current = document;
      Object currentParent = null;

      for( var i = 0; i < keys.length; i++ )
      {
         final var key = keys[ i ];
         // The parent is updated before each step. After the loop it is the container one level
         // above where the walk stopped, which is not always the full path's parent.
         currentParent = current;

         // When a document lacks the key, an empty document is put under it and the walk goes on in
         // it, so the value lands at its nested path; at the last segment the value replaces it below.
         if( current instanceof Document && ( (Document) current ).containsKey( key ) )
         {
            current = ( (Document) current ).get( key );
         }
         else if( current instanceof Document )
         {
            final var missing = new Document();
            ( (Document) current ).put( key, missing );
            current = missing;
         }
         else if( current instanceof List<?> )
         {
            try
            {
               final var index = Integer.parseInt( key );
               final var list = (List<?>) current;
               // An index past the end at the last segment stops the walk. The list then stays the
               // parent, so the value is appended below.
               if( index < list.size() )
               {
                  current = list.get( index );
               }
               else if( i == keys.length - 1 )
               {
                  break; // Index out of bounds
               }
               else
               {
                  // Past the end in a middle segment there is no element to walk into, so, as for a
                  // non-numeric segment, this field is abandoned and the document left unchanged.
                  Logger.error( "Index {} is past the end of the list in {}", index, firstKey( destination ) );
                  return;
               }
            }
            catch( final NumberFormatException e )
            {
               // A non-numeric segment inside a list abandons this field, and the document is left
               // unchanged.
               Logger.error( e );
               return;
            }
         }
      }

      final var value = firstValue( destination );

      if( currentParent instanceof Document )
      {
         final var parentDoc = (Document) currentParent;
         if( !parentDoc.containsKey( lastKey ) )
         {
            parentDoc.put( lastKey, value );
         }
         else
         {
            parentDoc.replace( lastKey, value );
         }
      }
      else if( currentParent instanceof final List<?> list )
      {
         final var index = Integer.parseInt( lastKey );
         // An index at or past the end appends, so {"tags.5": x} on a list of size 2 ends up at
         // index 2.
         if( index >= list.size() )
         {
            ( (List<Object>) list ).add( value );
         }
         else
         {
            ( (List<Object>) list ).set( index, value );
         }
      }
   }

}
