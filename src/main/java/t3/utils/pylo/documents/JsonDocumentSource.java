/*
 * Parses a stream of JSON documents from a DataSource, whether they stand one after another or sit
 * inside a single array. The input is read in character chunks, and each parseNextDocument call
 * returns one document. The current chunk, the offset into it and the count of characters already
 * consumed persist between calls, so each call resumes where the last one stopped. When a document
 * runs past the chunk, the next chunk is appended and the read size doubles, up to a ceiling,
 * until the parse succeeds or the input ends. openCursor hands this object to ExportSink.
 */
package t3.utils.pylo.documents;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import dbtool.utils.export.DataSource;
import t3.utils.parsing.JsonParseException;
import t3.utils.mongo.json.parser.JsonParser2;
import app.utils.document.DocumentField;
import t3.utils.transfer.JsonValidator;
import t3.utils.transfer.ValidationException;

public class JsonDocumentSource implements DocumentSource {

    /**
     * Initial read size, 64 Ki characters.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 64;
    /**
     * Ceiling for growth, 32 Mi characters, reached after nine doublings of the default.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024 * 32;

    private char[] buffer;
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private final DataSource source;
    private BufferedReader reader;
    private final JsonParser2 parser;
    int remaining;
    /**
     * Characters already parsed and dropped from chunk; added to a position inside the chunk to
     * give an absolute input position.
     */
    private long consumedChars;
    private String chunk;
    private int chunkOffset;

    /**
     * Chunk position of the previous parse failure, or -1 after a success; a second failure at the
     * same spot means appending more text made no progress.
     */
    private int lastErrorPosition;

    /**
     * Volatile, so a write here is visible to any other thread that reads it.
     */
    volatile long position;

    public JsonDocumentSource(DataSource source) {
        this.reader = null;
        this.parser = new JsonParser2();
        this.remaining = -1;
        this.consumedChars = 0;
        this.chunkOffset = 0;
        this.lastErrorPosition = -1;
        this.position = 0;
        this.source = source;
    }

    public JsonDocumentSource(DataSource source, int remaining) {
        this.reader = null;
        this.parser = new JsonParser2();
        this.remaining = -1;
        this.consumedChars = 0;
        this.chunkOffset = 0;
        this.lastErrorPosition = -1;
        this.position = 0;
        this.source = source;
        this.remaining = remaining;
    }

    @Override
    public DocumentCursor openCursor() {
        return new ExportSink(this);
    }

    @Override
    public long size() {
        // The length of the underlying input, not a count of documents.
        return source.length();
    }

    /**
     * Returns a pair of the next document and whether one was found; the pair is (null, false)
     * once the input holds only separators or has ended.
     */
    final Pair parseNextDocument() {
        try {
            if (chunk == null) {
                chunk = readChunk(bufferSize);
            }

            DocumentField document = null;
            boolean hasMore = false;
            JsonParseException lastError = null;

            while (chunkOffset < chunk.length()) {
                // Blanks and the brackets and commas of a file holding one array are stepped
                // over; at the end of the chunk the next one is read (none: the input ends).
                chunkOffset = JsonValidator.skipSeparators(chunk, chunkOffset);
                if (chunkOffset == chunk.length()) {
                    // The whole chunk was separators, so all of it counts as consumed. At end of
                    // input readChunk returns "", which ends the loop with no document.
                    consumedChars += chunkOffset;
                    chunk = readChunk(bufferSize);
                    chunkOffset = 0;
                    continue;
                }
                document = new DocumentField();
                int bytesConsumed;
                try {
                    Pair parseResult = this.parser
                            .parseDocument( chunk, chunkOffset, true);
                    bytesConsumed = (Integer) parseResult.getFirst();
                    document = (DocumentField) parseResult.getSecond();

                    hasMore = document != null;
                    position = chunk.length() + consumedChars;
                    lastError = null;
                    // A success clears the failure tracking, so a later failure is not taken for a
                    // repeat.
                    lastErrorPosition = -1;
                } catch (JsonParseException e) {
                    // Check if we're at the same position as last failure
                    if (e.getPosition() == lastErrorPosition) {
                        // We've made no progress since the last failure
                        throw e;
                    }
                    Logger.debug( "let's try parsing one more time with a larger buffer");

                    bytesConsumed = -1;
                    lastError = e;
                    lastErrorPosition = e.getPosition();
                }

                if (bytesConsumed != -1) {
                    // parsed a document
                    if (bytesConsumed >= chunk.length()) {
                        consumedChars += chunk.length();
                        chunk = readChunk(bufferSize);
                    } else {
                        consumedChars += bytesConsumed;
                        // Example: if the parser reports 7 consumed characters of a 15-character
                        // chunk, consumedChars grows by 7 and the 8 remaining characters become
                        // the new chunk starting at offset 0.
                        chunk = chunk.substring(bytesConsumed);
                    }
                    chunkOffset = 0;
                    position = consumedChars;
                    break;
                } else {
                    document = null;

                    // Example: with a size of 65536 and a chunk of 65536 characters, 65536 >
                    // 32768, so the next read asks for 131072.
                    if (chunk.length() > bufferSize / 2) {
                        // Our chunk-size just wasn't able to keep up with this document
                        bufferSize = Math.min(bufferSize * 2, MAX_BUFFER_SIZE);
                    }
                    String nextChunk = readChunk(bufferSize);
                    // Null or empty means no more input; the loop ends with the failure still held
                    // in lastError.
                    if (Strings.isNullOrEmpty(nextChunk)) {
                        break; // EOF reached
                    }
                    // The chunkOffset stays unchanged, so the retry parses the same document again
                    // with more text after it.
                    chunk += nextChunk;
                }
            }

            // Blanks after the last document are the end of the input, not a cut document.
            if (!hasMore && lastError != null && !chunk.isBlank()) {
                throw lastError;
            }

            return new Pair<>(document, hasMore);

        } catch (JsonParseException e) {
            // Adds consumedChars to the chunk-relative position; for example, 5000 consumed
            // characters and an error at 12 report position 5012. The excerpt shows up to 10
            // characters before the error and 30 after, clipped to the chunk. Both the
            // repeated-failure rethrow and the leftover-text rethrow end up here.
            String error = "JSON parse error at position " + (consumedChars + e.getPosition()) + ":\n"
                    + e.getMessage() + ":\n\n"
                    + chunk.substring(Math.max(0, e.getPosition() - 10),
                    Math.min(chunk.length(), e.getPosition() + 30))
                    + "\n\nOnly complete JSON documents can be parsed.\n" +
                    "Did you maybe copy individual fields rather than only documents?";

            throw new ValidationException(error, e);
        }
    }

    @Override
    public void close() {
        // The reader exists only after the first readChunk, so closing before any read does
        // nothing.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                throw new ValidationException("Couldn't properly close input stream", e);
            }
        }
    }

    private String readChunk(int len) throws ValidationException {
        try {
            if (reader == null) {
                // Opened on the first read, with a buffer the size of the current read length.
                reader = new BufferedReader(source.openReader(), len);
            }

            // The array is replaced only when a larger read is asked for, so after growth the
            // bigger array stays in use.
            if (buffer == null || buffer.length < len) {
                buffer = new char[len];
            }

            // May return fewer characters than asked, so a chunk can be shorter than the read
            // size.
            int charsRead = reader.read(buffer, 0, len);

            // read returns -1 at end of stream; the empty string is the end signal that
            // parseNextDocument tests for.
            if (charsRead <= 0) {
                return "";  // End of stream
            }

            return new String(buffer, 0, charsRead);

        } catch (IOException e) {
            throw new ValidationException(
                    "Could not read from '" + source + "'\n" + e.getMessage());
        }
    }

    @Override
    public String getDisplayString() {
        return "JSON";
    }
}
