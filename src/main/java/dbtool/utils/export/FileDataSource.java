/*
 * Data source backed by a file path. It opens the file as a Reader through BinaryTypeNames,
 * reports the file's size as its length, and saves and restores itself as a map holding its type
 * id and the path string. Equality and hashing follow the path alone.
 */
package dbtool.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.BinaryTypeNames;
import t3.utils.Platform;

/** Reads data from a File. */
public final class FileDataSource extends DataSource2 {
    private static final String FILE_TYPE_ID = "FILE";

    private final Path path;

    private FileDataSource(Path path) {
        this.path = path;
    }
    
    public Path getPath() {
        return path;
    }

    @Override
    public String getDisplayName() {
    	// For a path of two or more names the last name is shown, so /data/in/orders.json shows
    	// orders.json. A null path or one with fewer names goes to
    	// BinaryTypeNames.toDisplayString.
    	if (path != null && path.getNameCount() >= 2) {
    		return path.getName(path.getNameCount() - 1).toString();
    	} else {
    		return BinaryTypeNames.toDisplayString(path);
    	}
    }
    
    public static FileDataSource fromFile(File file) {
        return new FileDataSource(file.toPath());
    }

    public static FileDataSource fromPath(Path path) {
        return new FileDataSource(path);
    }

    public static FileDataSource fromString(String pathString) {
        return fromPath(Paths.get(pathString));
    }

    @Override
    public Reader openReader() throws IOException {
        // Windows opens the file through NIO and other platforms through FileInputStream, and both
        // streams are wrapped the same way.
        if (Platform.isWindows()) {
            return BinaryTypeNames.newReader(Files.newInputStream(path, StandardOpenOption.READ), false);
        } else {
            return BinaryTypeNames.newReader(new FileInputStream(path.toFile()), false);
        }
    }

    @Override
    public long length() {
        // File.length gives 0 for a missing file instead of failing.
        return path.toFile().length();
    }

    static String typeId() {
        return FILE_TYPE_ID;
    }
    
    @Override
    public String getType() {
        return typeId();
    }

    @Override
    public Map toMap() {
        Map result = new HashMap();
        result.put("typeId", typeId());
        result.put("path", getPath().toString());
        return result;
    }

    /**
     * Any failure, such as a missing path entry or a string the platform cannot parse as a path,
     * yields null rather than an exception, so callers must check for null.
     */
    public static FileDataSource fromMap(Map map) {
        try {
        
        String pathString = (String)map.get("path");
        FileDataSource result = new FileDataSource(Paths.get(pathString));
        return result;
        
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        return path.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileDataSource that = (FileDataSource) o;
        return Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }
    
    
}
