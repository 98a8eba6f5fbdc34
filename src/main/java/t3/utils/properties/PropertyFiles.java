/*
 * Static helpers that store an AppSettings map as XStream XML inside a single-entry zip and read
 * such a zip back into a map. saveToZip writes through serialize, and loadFromZip locates one of
 * several accepted entry names before handing the text to parseXml.
 */
package t3.utils.properties;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.XStreamConfigurer;
import t3.utils.XStreamSupport;

final class PropertyFiles {

    private PropertyFiles() {
        // Throwing here blocks instantiation even through reflection.
        throw new RuntimeException("This class is not meant to be instantiated");
    }

    static void saveToZip(AppSettings store, Path path) throws IOException {
        // Files.newOutputStream replaces any existing file at path.
        try(ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            ZipEntry propertiesEntry = new ZipEntry("Studio3T.properties");
            zip.putNextEntry(propertiesEntry);
            IOUtils.write(serialize(store), zip, StandardCharsets.UTF_8);
        }
    }

    static String serialize(AppSettings store) {
        return XStreamSupport.toXml(store.toMap());
    }

    static Map loadFromZip(Path path) throws IOException {

        File file = path.toFile();
        // A missing file is not an error: callers get an empty map and only a warning is logged.
        if (!file.exists()) {
            Logger.warn("Missing file to load: " + file.getName() + ". Skipping this step.");
            return Collections.emptyMap();
        }

        try (ZipFile zipFile = new ZipFile(file)) {
            // Four entry names are tried in this fixed order and the first present wins; the name
            // saveToZip writes is the last one tried.
            ZipEntry propertiesEntry = zipFile.getEntry("3T.mongochef-enterprise.properties");
            if (propertiesEntry == null) {
                propertiesEntry = zipFile.getEntry("3T.mongochef-pro.properties");
            }
            if (propertiesEntry == null) {
                propertiesEntry = zipFile.getEntry("3T.data-man-mongodb.properties");
            }
            if (propertiesEntry == null) {
                propertiesEntry = zipFile.getEntry("Studio3T.properties");
            }
            if (propertiesEntry == null) {
                throw new IllegalStateException("No property zip entries found");
            }

            String xml;
            try (InputStream is = zipFile.getInputStream(propertiesEntry)) {
                xml = IOUtils.toString(is, StandardCharsets.UTF_8);
            }
            return parseXml(xml);
        }
    }


    static Map parseXml(String xml) {
        XStream xstream = XStreamSupport.createXStream();
        XStreamConfigurer.configure(xstream);

        // The cast fails with ClassCastException if the XML's root object is not a Map.
        return (Map) xstream.fromXML(xml);
    }
}
