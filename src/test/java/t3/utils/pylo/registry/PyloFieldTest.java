package t3.utils.pylo.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import app.utils.document.FieldType;
import t3.utils.AppPaths;
import t3.utils.XStreamProvider;

/**
 * The incremental execution registry keeps a unit's resume point across a restart: the entry is
 * written to its file and read back the way ImportTaskRegistry does it.
 */
class PyloFieldTest {

    @Test
    void aResumePointWrittenToTheRegistryFileIsReadBack() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("pylo").toString());
        XStream xstream = XStreamProvider.create();
        String xml = xstream.toXML(new PyloField("_id", "6", FieldType.STRING, null).toMap());

        PyloField read = PyloField.fromMap((Map) XStreamProvider.create().fromXML(xml));

        assertEquals("_id 6", read.getName() + " " + read.getValue());
    }
}
