/*
 * Iterates over a table cursor and turns each row into a DocumentField through a fresh
 * ResultMapper, using the same read context and column list. It can be wrapped as a sequential,
 * ordered stream whose close also closes the cursor.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.access.Database;
import t3.veltavio.access.RowCursor;
import app.utils.document.DocumentField;
import t3.utils.export.tabletree.EmptyDocumentException;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;

public class ResultIterator implements AutoCloseable, Iterator {

  private final Database table;
  private final RowCursor cursor;
  private final ReadContext context;
  private final List columns;

  public ResultIterator(
      final Database table,
      final RowCursor cursor,
      final ReadContext context,
      final List columns) {
    this.table = table;
    this.cursor = Objects.requireNonNull(cursor);
    this.context = Objects.requireNonNull(context);
    // The column list is copied, so later changes by the caller do not affect mapping.
    this.columns = new ArrayList<>(Objects.requireNonNull(columns));
  }

  public long estimatedSize() {
    return -2L;
  }

  @Override
  public boolean hasNext() {
    return this.cursor.hasNext();
  }

  /**
   * Reads a single record from the underlying cursor and constructs DocumentField from it.
   *
   * @return DocumentField containing the table record data.
   */
  public DocumentField readRecord() {
    try {
      // Each call moves the cursor forward one row, whatever the outcome of the mapping.
      return new ResultMapper(this.table)
          .mapRecords(this.cursor.nextRow(), this.context, this.columns);
    } catch (OmitDocumentException ode) {
      // An omitted row makes this method and next return null, so stream consumers must filter out
      // nulls. An empty row yields an empty DocumentField instead.
      Logger.debug(ode);
      // Let caller skip unwanted document
    } catch (EmptyDocumentException ede) {
      Logger.debug(ede);
      return new DocumentField();
    } catch (ExportException e) {
      // Other export failures are rethrown unchecked because Iterator.next cannot declare checked
      // exceptions.
      throw new RuntimeException(e);
    }
    return null;
  }

  @Override
  public void close() {
    this.cursor.close();
  }

  public Stream stream() {
    return StreamSupport.stream(
            Spliterators.spliteratorUnknownSize(
                (Iterator<Object>) this, Spliterator.IMMUTABLE | Spliterator.ORDERED),
            false)
        .onClose(
            () -> {
              // This runs only when the stream itself is closed, for example by
              // try-with-resources. Failures here are logged, not passed on.
              try {
                this.close();
              } catch (Exception e) {
                Logger.warn(e);
                // Ignore exceptions.
              }
            });
  }

  @Override
  public Object next() {
    return readRecord();
  }
}
