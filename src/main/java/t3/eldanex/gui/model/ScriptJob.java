/*
 * A job groups a UUID with an ordered list of ScriptUnit objects and converts itself to and from a
 * plain map whose keys are version, jobId and intelliShellScriptJobUnits. toMap writes format 2,
 * with the id as text. The map constructor also reads format 1, where the id is a UUID object, and
 * makes a fresh id when none is stored. copy is a full toMap and constructor round trip, and
 * copyWithNewIds then gives the copy new ids. registerConverters sets the names XStream uses when
 * these model classes are stored as XML.
 */
package t3.eldanex.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import dbtool.utils.export.DataSource2;
import dbtool.utils.export.FileDataSource;

public class ScriptJob {

    /**
     * Written into every map by toMap, and the map constructor branches on it.
     */
    private static final int FORMAT_VERSION = 2;

    // field names are looked up by reflection in registerConverters
    UUID abo;

    /**
     * Holds ScriptUnit objects; toMap and regenerateIds cast each element, so any other type fails
     * at run time.
     */
    private List abp = new ArrayList();

    public ScriptJob(UUID uuid) {
        this.abo = uuid;
    }

    public ScriptJob(Map map) {
        this.abp = new ArrayList();

        // With a version above 1 the id is text. For example, version 2 with jobId holding a UUID
        // string is parsed here. Version 1 stores the UUID object itself, and a map without jobId
        // gets a random id.
        if(map.containsKey("jobId") && (int)map.get("version") > 1) {
            this.abo = UUID.fromString((String) map.get("jobId"));
        } else if(map.containsKey("jobId") && (int)map.get("version") == 1) {
            this.abo = (UUID) map.get("jobId");
        } else {
            this.abo = UUID.randomUUID();
        }

        // The units key is required; the list read from it must hold maps in the form
        // ScriptUnit.fromMap reads.
        for(Map unitMap : (List<Map>)map.get("intelliShellScriptJobUnits")) {
            abp.add(ScriptUnit.fromMap((Map)unitMap));
        }
    }

    public UUID getJobId() {
        return abo;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the job.
     */
    public void setUnits(List units) {
        this.abp = units;
    }

    public List<ScriptUnit> getUnits() {
        return abp;
    }

    public Map toMap() {

        Map result = new HashMap();
        result.put("version", FORMAT_VERSION);
        result.put("jobId", abo.toString());

        result.put("intelliShellScriptJobUnits", abp.stream().map(unit -> ((ScriptUnit) unit).toMap()).collect(Collectors.toList()));

        return result;
    }

    /**
     * Rebuilds every unit from its map, so the copy shares no unit objects with this job. Ids are
     * kept, and the copied units start without listeners, because toMap does not write listeners.
     */
    public ScriptJob copy() {
        return new ScriptJob(this.toMap());
    }

    public ScriptJob copyWithNewIds() {
        ScriptJob job = this.copy();

        job.regenerateIds();

        return job;
    }

    /**
     * Gives the job and each of its units a fresh random UUID in place; copyWithNewIds applies
     * this only to the copy.
     */
    public void regenerateIds() {
        this.abo = UUID.randomUUID();

        for(Object unit : abp) {
            ((ScriptUnit) unit).regenerateId();
        }
    }

    /**
     * Each aliasField call makes XStream read and write the named field under the short alias.
     * Each aliasType call maps a stored class name to the current class. Field names go through
     * getDeclaredField, so a field that no longer exists raises NoSuchFieldException here.
     */
    public static void registerConverters(com.thoughtworks.xstream.XStream xstream) {

        try {
            xstream.aliasField("IZ", ScriptJob.class,
                    ScriptJob.class.getDeclaredField("abo").getName());
            xstream.aliasField("Ja", ScriptJob.class,
                    ScriptJob.class.getDeclaredField("abp").getName());

            xstream.aliasField("Jb", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abq").getName());
            xstream.aliasField("fJ", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("LS").getName());
            xstream.aliasField("Jc", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abr").getName());
            xstream.aliasField("Jd", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abs").getName());
            xstream.aliasField("Je", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abt").getName());
            xstream.aliasField("IA", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("aaU").getName());
            xstream.aliasField("Jf", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abu").getName());
            xstream.aliasField("Jg", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abv").getName());
            xstream.aliasField("Jh", ScriptUnit.class,
                    ScriptUnit.class.getDeclaredField("abw").getName());

            // Aliases are set per class, so IA can name aaU in both ScriptUnit and
            // SourceDescriptor.
            xstream.aliasField("IA", SourceDescriptor.class,
                    SourceDescriptor.class.getDeclaredField("aaU").getName());

            xstream.aliasField("Ji", UnitRow.class,
                    UnitRow.class.getDeclaredField("abx").getName());
            xstream.aliasField("Gb", UnitRow.class,
                    UnitRow.class.getDeclaredField("Yc").getName());
            xstream.aliasField("Jj", UnitRow.class,
                    UnitRow.class.getDeclaredField("aby").getName());

            xstream.aliasField("Jk", ScriptTarget.class,
                    ScriptTarget.class.getDeclaredField("abz").getName());
            xstream.aliasField("Jl", ScriptTarget.class,
                    ScriptTarget.class.getDeclaredField("abA").getName());

            xstream.aliasField("Jm", PathValidity.class,
                    PathValidity.class.getDeclaredField("abB").getName());
            xstream.aliasField("Jn", PathValidity.class,
                    PathValidity.class.getDeclaredField("abC").getName());

            xstream.aliasField("bsa", FileDataSource.class,
                    FileDataSource.class.getDeclaredField("aAt").getName());
            xstream.aliasField("boa", FileDataSource.class,
                    FileDataSource.class.getDeclaredField("bVJ").getName());


            xstream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptUnit.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.d", UnitRow.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
            xstream.aliasType("t3.eldanex.gui.h.a.b.f", PathValidity.class);
            xstream.aliasType("t3.utils.export.u", DataSource2.class);
            xstream.aliasType("t3.utils.export.w", FileDataSource.class);

        } catch (NoSuchFieldException e) {
            // The first missing field ends the try block, so no alias after it is registered,
            // including all the aliasType calls; the error is only logged.
            Logger.error(e, "Field not found");
        }
    }

}
