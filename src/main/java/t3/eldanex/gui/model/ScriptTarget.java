/*
 * Pairs a DataSource2 container with a PathValidity record and converts both to and from a map
 * with the keys container and invalidPath. invalidPath is written only for an invalid target, and
 * fromMap marks a target invalid only when that key is present, so validity survives a round trip.
 * Equality and hash code depend on the container alone.
 */
package t3.eldanex.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import dbtool.utils.export.DataSource2;

public class ScriptTarget {

    // field names are looked up by reflection in ScriptJob.registerConverters
    private final PathValidity abz = PathValidity.createValid();
    private DataSource2 abA;

    public ScriptTarget(DataSource2 target) {
        this.abA = target;
    }

    public DataSource2 getContainer() {
        return abA;
    }

    public String getContainerType() {

        return this.abA.getType();
    }

    public Map toMap() {

        Map params = new HashMap();
        params.put("container", abA.toMap());

        if (!isValid()) {
            params.put("invalidPath", getInvalidPath());
        }

        return params;
    }

    public static ScriptTarget fromMap(Map map) {

        // The container key is required; the container is rebuilt from the nested map stored under
        // it.
        DataSource2 container = DataSource2.fromMap((Map) map.get("container"));
        ScriptTarget target = new ScriptTarget(container);

        // a stored invalid path marks the restored target as invalid
        if(null != map.get("invalidPath")) {
            target.setInvalidPath((String) map.get("invalidPath"));
            target.setValid(false);
        }

        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScriptTarget other = (ScriptTarget) o;
        return Objects.equals(abA, other.abA);
    }

    @Override
    public int hashCode() {
        return Objects.hash(abA);
    }

    public String describe() {

        return this.abA.toString();
    }

    public void setValid(boolean isPathOk) {
        abz.setValid(isPathOk);
    }

    public void setInvalidPath(String invalidPath) {
        abz.setInvalidPath(invalidPath);
    }

    public boolean isValid() {
        return abz.isValid();
    }

    public String getInvalidPath() {
        return abz.getInvalidPath();
    }
}
