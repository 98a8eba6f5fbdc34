/*
 * A unit ties an export source, its connection id, a script text, a target file path, a
 * ScriptTarget and a unit number to a UUID, and can be turned into a map and back. The connection
 * id and the SourceDescriptor label are recomputed from the source in both constructors and in
 * setSource, so they follow it. Listeners added with addListener are called by notifyListeners
 * with the exported path as a string; they are not part of the map form.
 */
package t3.eldanex.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection3;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.source.ExportSourceType;
import t3.utils.transfer.TextSanitizer;

public class ScriptUnit {

    // field names are looked up by reflection in ScriptJob.registerConverters
    UUID abq;
    /**
     * Copied from the source; setConnectionId can later change it on its own.
     */
    UUID LS;
    String abr;
    String abs;
    SourceDescriptor abt;
    ExportSource aaU;

    ScriptTarget abu;
    /**
     * Holds Consumer listeners that take the path string; toMap does not write it.
     */
    private List abv = new ArrayList();
    private Integer abw;

    private ScriptUnit(UUID unitId, String script, String targetFilePath, ExportSource exportSource,
                       Integer unitNumber, ScriptTarget target) {

        this.abq = unitId;
        LS = exportSource.getConnectionId();
        this.abr = script;
        this.abs = targetFilePath;

        this.aaU = exportSource;
        this.abw = unitNumber;
        this.abu = target;
        setSourceLabel(new SourceDescriptor(exportSource));
    }

    /**
     * Sets only the id, source, connection id and label; the script, target path, target and unit
     * number stay null.
     */
    private ScriptUnit(UUID uuid, ExportSource exportSource) {

        this.abq = uuid;
        this.LS = exportSource.getConnectionId();
        this.aaU = exportSource;
        setSourceLabel(new SourceDescriptor(exportSource));
    }

    public static ScriptUnit create(UUID uuid, ExportSource source) {
        // A null uuid gets a random one; the source must not be null, since its connection id is
        // read at once.
        return new ScriptUnit(null != uuid ? uuid : UUID.randomUUID(), source);
    }

    public UUID getUnitId() {
        return abq;
    }

    public void setSourceLabel(SourceDescriptor sourceLabel) {
        this.abt = sourceLabel;
    }

    public Integer getUnitNumber() {
        return abw;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.abw = unitNumber;
    }

    public SourceDescriptor getSourceLabel() {

        return abt;
    }

    public UUID getConnectionId() {
        return LS;
    }

    public void setConnectionId(UUID connectionId) {
        this.LS = connectionId;
    }

    public String getScript() {
        return abr;
    }

    public void setScript(String script) {
        this.abr = script;
    }

    public ExportSource getSource() {
        return aaU;
    }

    public String getTargetFilePath() {
        return abs;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.abs = targetFilePath;
    }

    public void setSource(ExportSource source) {
        this.aaU = source;
        this.LS = source.getConnectionId();
        setSourceLabel(new SourceDescriptor(source));
    }

    public boolean hasValidSource() {

        return null != aaU && aaU.isSupported();
    }

    public ScriptTarget getTarget() {

        return abu;
    }

    /**
     * Also overwrites the target file path with the target's description, so a path set earlier is
     * replaced.
     */
    public void setTarget(ScriptTarget target) {
        this.abu = target;
        this.abs = target.describe();
    }

    /**
     * Builds two lines of text: the display name of the connection looked up by id through
     * ConnectionManager, or a placeholder when none is found, then the target's description. The
     * target must be set.
     */
    public String describe() {

        Connection3 conn = (Connection3) ConnectionManager.getInstance().findConnection(getConnectionId());
        StringBuilder descr = new StringBuilder();
        descr.append("Source connection (MongoDB):\n\t").append(conn != null ? conn.getDisplayName() : "<Connection not found>");
        descr.append("\nTarget File path:\n\t ").append(getTarget().describe());
        return descr.toString();
    }

    public String getFileExtension() {
        return ".txt";
    }

    public void regenerateId() {
        this.abq = UUID.randomUUID();
    }

    public void addListener(Consumer listener) {
        abv.add(listener);
    }

    /**
     * The file the unit's output goes to: the target path with its date and time placeholders
     * filled in. Listeners receive it as a string before the path is returned.
     */
    public Path export(Path tempDir) {

        Path scriptFile = TextSanitizer.resolvePath(tempDir);
        notifyListeners(scriptFile);
        return scriptFile;

    }

    /**
     * Calls the listeners in the order they were added, each with the same path string.
     */
    public void notifyListeners(Path scriptFile) {

        abv.forEach((listener) -> ((Consumer) listener).accept(scriptFile.toString()));
    }

    /**
     * Writes version 2 with the id as text and nested maps for the source and the target, the form
     * fromMap reads back; the source and target must be set.
     */
    public Map toMap() {

        Map params = new HashMap();
        params.put("version", 2);
        params.put("unitId", abq.toString());
        params.put("script", abr);
        params.put("targetFilePath", abs);
        params.put("source", aaU.toMap());
        params.put("unitNumber", abw);
        params.put("intelliShellScriptTarget", abu.toMap());

        return params;
    }

    public static ScriptUnit fromMap(Map map) {

        // With a version above 1, the id is parsed from text and the source is rebuilt through
        // SerializableExportSource, using the type key inside the source map. With version 1 or no
        // version, both values are cast as stored objects. For example, output of toMap carries
        // version 2 and takes the first path.
        UUID unitId = null != map.get("version") && (Integer) map.get("version") > 1 ? UUID.fromString((String) map.get("unitId")) :
                (UUID) map.get("unitId");
        String script = (String) map.get("script");
        String targetFilePath = (String) map.get("targetFilePath");
        ExportSource source = null != map.get("version") && (Integer) map.get("version") > 1 ?
                SerializableExportSource.fromMap(ExportSourceType.valueOf((String) ((Map) map.get("source")).get("type")),
                        (Map) map.get("source")) : (ExportSource) map.get("source");
        Integer unitNumber = (Integer) map.get("unitNumber");
        // The target map is required; the private constructor then recomputes the connection id
        // and label from the restored source.
        ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));

        return new ScriptUnit(unitId, script, targetFilePath, source, unitNumber, target);
    }
}
