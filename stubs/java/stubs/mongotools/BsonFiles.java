package stubs.mongotools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.Document;

/**
 * Reading and writing the files of the mongodump / mongorestore stand-ins: a .bson file is the
 * documents one after another, each a BSON document (int32 length first); an archive is
 * mongodump's archive layout (magic number, prelude, one metadata document per collection, then
 * each collection's documents after a namespace header, every block closed by a 0xFFFFFFFF
 * terminator).
 */
final class BsonFiles {

    static final int ARCHIVE_MAGIC = 0x8199e26d;
    static final int TERMINATOR = 0xFFFFFFFF;

    private BsonFiles() {
    }

    static void writeDocument(OutputStream out, Document doc) throws IOException {
        ByteBuffer buf = new RawBsonDocument(doc, new DocumentCodec()).getByteBuffer().asNIO();
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes);
        out.write(bytes);
    }

    static void writeInt(OutputStream out, int value) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    /**
     * The next document, or null at the end of the stream or at a terminator (an int32 of -1 where
     * a length would be).
     */
    static Document readDocument(InputStream in) throws IOException {
        byte[] lengthBytes = new byte[4];
        int read = in.readNBytes(lengthBytes, 0, 4);
        if (read == 0) {
            return null;
        }
        if (read < 4) {
            throw new EOFException("truncated BSON document length");
        }
        int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length == TERMINATOR) {
            return null;
        }
        if (length < 5) {
            throw new IOException("invalid BSON document length " + length);
        }
        byte[] bytes = new byte[length];
        System.arraycopy(lengthBytes, 0, bytes, 0, 4);
        new DataInputStream(in).readFully(bytes, 4, length - 4);
        return new RawBsonDocument(bytes).decode(new DocumentCodec());
    }

    /** All documents of a .bson stream. */
    static List<Document> readAll(InputStream in) throws IOException {
        List<Document> docs = new ArrayList<>();
        for (Document d = readDocument(in); d != null; d = readDocument(in)) {
            docs.add(d);
        }
        return docs;
    }

    static int readInt(InputStream in) throws IOException {
        byte[] b = new DataInputStream(in).readNBytes(4);
        if (b.length < 4) {
            throw new EOFException("truncated archive");
        }
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Bytes of a document, for sizes written into archive metadata. */
    static int size(Document doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeDocument(out, doc);
        return out.size();
    }
}
