/*
 * Checks that a text stream holds only complete JSON documents and counts them. Subclasses supply
 * the text through readChunk and release it through closeSource. validate pulls chunks, steps over
 * separators and parses one document at a time with JsonParser2; when a document runs past the
 * buffer, it appends the next chunk and parses again. offset follows the absolute position after
 * the last parsed document, and a parse error is kept, with its position and context, as
 * getError's exception.
 */
package t3.utils.transfer;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.parsing.JsonParseException;

public abstract class JsonValidator {
   private final JsonParser2 parser = new JsonParser2();

    /**
     * Absolute character position just past the last parsed document; validate resets it to 0.
     */
    public long offset = 0;

    /**
     * Set by subclasses; validate doesn't read it.
     */
    public long totalSize = 0;

    public int getDocumentCount() {
        return documentCount;
    }

    protected abstract String readChunk();


    private int documentCount = 0;

    private Exception error = null;

    public boolean isCancelled() {
        return cancelFlag.get();
    }

    /**
     * Lets another thread share the flag; validate sets it to false when it starts, so only a
     * cancel set during the run stops it.
     */
    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    private AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public Exception getError() {
        return error;
    }
    public abstract boolean closeSource();
    /**
     * The first position at or after offset that is neither blank nor one of '[', ',' and ']':
     * the documents may stand one after another, with commas between them, or in one array.
     */
    public static int skipSeparators(String text, int offset) {
        // Example: for " [ {" from 0 it returns 3; an all-separator tail returns text.length().
        while (offset < text.length()
                && (Character.isWhitespace(text.charAt(offset)) || "[,]".indexOf(text.charAt(offset)) >= 0))
            offset++;
        return offset;
    }

    public void validate() throws JsonParseException {
        cancelFlag.set(false);

        // i indexes buffer, and oldOffset is the absolute position of buffer's first character.
        int i = 0;
        String buffer = "";

        // Position of the last parse failure; a second failure at the same position, after more
        // text was appended, is final.
        int oldPosError = -1;
        long oldOffset = 0;
        offset = 0;
        try {
            buffer = readChunk();
            JsonParseException lastErr = null;
            do {
                // stays non-null once a complete document was parsed in this round
                DocumentField parsedDocument = null;
                while (i < buffer.length()) {
                    // A cancel or interrupt ends the round without a document, so validate returns
                    // normally, or throws a parse error still pending from this round.
                    if (Thread.currentThread().isInterrupted() || cancelFlag.get()) {
                        cancelFlag.set(true);
                        break;
                    }
                    // Blanks and the brackets and commas of a file holding one array are stepped
                    // over; at the end of the buffer the next chunk is read (none: the input ends).
                    i = skipSeparators(buffer, i);
                    if (i == buffer.length()) {
                        // oldOffset moves past the skipped text, so positions in the new buffer
                        // stay absolute.
                        oldOffset += i;
                        buffer = readChunk();
                        i = 0;
                        continue;
                    }

                    // Only a marker that a document was parsed in this round; its content is never
                    // filled.
                    parsedDocument = new DocumentField();
                    int end;
                    try {
                        // The first element of the parser's result is the position just past the
                        // document in buffer.
                        end = (Integer) parser.parseDocument(buffer, i, true).getFirst();
                        oldPosError = -1;
                        lastErr = null;
                    } catch (JsonParseException ex) {
                        if (ex.getPosition() == oldPosError) {
                            throw ex;
                        }
                        lastErr = ex;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        end = -1;
                        oldPosError = ex.getPosition();
                    }

                    // Example: for [{"a":1},{"b":2}] the first document ends at 8, the buffer
                    // becomes ,{"b":2}] and oldOffset 8; the second ends at 8 in that buffer,
                    // leaving "]" with oldOffset 16.
                    if (end != -1) {
                        if (end >= buffer.length()) {
                            oldOffset += buffer.length();
                            buffer = readChunk();
                        } else {
                            oldOffset += end;
                            buffer = buffer.substring(end);
                        }
                        i = 0;
                        offset = oldOffset;
                        break;
                    }
                    // Parsing failed or ran out of text: the next chunk is appended and the same
                    // position is parsed again; with no more input the stored error is thrown
                    // below.
                    parsedDocument = null;
                    String chunk = readChunk();
                    if(Strings.isNullOrEmpty(chunk)) break;
                    buffer = buffer + chunk;
                }
                if (parsedDocument != null) {
                    ++documentCount;
                } else {
                    // lastErr is non-null when the last attempt failed and no further text helped;
                    // without it the input simply ended.
                    if (lastErr != null) throw lastErr;
                    return;
                }
            } while (true);
        }catch (JsonParseException parseError) {
            // The position in the message is absolute, oldOffset plus the parser's position within
            // buffer, and up to ten characters of buffer on each side are shown.
            String errorMsg = "JSON parse error at position " + (oldOffset + parseError.getPosition()) +
                    ":\n" +
                    parseError.getMessage() +
                    ":\n\n" +
                    buffer.substring(Math.max(0, parseError.getPosition() - 10),
                            Math.min(buffer.length(), parseError.getPosition() + 10)) +
                    "\n\n" +
                    "Only complete JSON documents can be parsed.\n" +
                    "Did you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            // Stored for getError before the original exception is rethrown to the caller.
            error = new Exception(errorMsg, parseError);
            throw parseError;
        } catch (Exception ex) {
            // Any other exception is logged and swallowed: validate returns normally and getError
            // is not set by it.
            Logger.error(ex, "Couldn't import documents:\n" + ex.getMessage());
            Logger.debug("JsonValidator: validate finished");
        }
    }

}
