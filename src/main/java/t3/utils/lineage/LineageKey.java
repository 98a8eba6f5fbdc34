/*
 * Identifies a table by a container name and an entity (table) name, and tests that key against
 * table datasets and stored table records. An empty container counts as missing, and then matching
 * uses the table name alone. Equality always compares entity names but compares containers only
 * when both keys have one; the hash uses the entity name alone, so keys that are equal under this
 * rule hash alike.
 */
package t3.utils.lineage;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.veltavio.access.TableRecord;

class LineageKey {
    private final String containerName;
    private final String entityName;

    /**
     * EMPTY has both parts null; isEmpty reports true for it, and callers treat it as "no key
     * found".
     */
    public static final LineageKey EMPTY = new LineageKey(null, null);

    LineageKey(final String containerName, final String entityName) {
        this.containerName = containerName;
        this.entityName = entityName;
    }

    LineageKey(final TableDataset ds) {
        // The schema takes precedence over the catalog: a dataset with schema "sales" and catalog
        // "db1" gets the container "sales".
        this(ds.getSchema() != null ? ds.getSchema() : ds.getCatalog(), ds.getTable());
    }

    public String getContainerName() {
        // An empty string is turned into null, so empty and missing containers behave alike
        // everywhere else.
        return StringUtils.isEmpty(containerName) ? null : containerName;
    }

    public String getEntityName() {
        return entityName;
    }

    public boolean matches(final TableDataset ds) {
        if (getContainerName() != null) {
            final List<String> containerList = Arrays.asList(ds.getSchema(), ds.getCatalog());
            // The container is looked for among both the schema and the catalog, so a key built
            // from the catalog still matches a dataset that also has a schema.
            return ds.getTable().equals(getEntityName()) && containerList.contains(containerName);
        } else {
            return ds.getTable().equals(getEntityName());
        }
    }

    public boolean matchesRecord(final TableRecord record) {
        if (getContainerName() != null) {
            final List<String> containerList = Arrays.asList(record.getSchema(), record.getCatalog());
            return record.getName().equals(getEntityName()) && containerList.contains(containerName);
        } else {
            return record.getName().equals(getEntityName());
        }
    }

    public boolean isEmpty() {
        return getEntityName() == null && getContainerName() == null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof LineageKey) {
            final LineageKey that = (LineageKey) obj;
            final EqualsBuilder builder = new EqualsBuilder()
                .append(getEntityName(), that.getEntityName());

            // With the container skipped when either side lacks one, ("a","t") equals (null,"t"),
            // and so does ("b","t"), while ("a","t") and ("b","t") are unequal.
            if (getContainerName() != null && that.getContainerName() != null) {
                builder.append(getContainerName(), that.getContainerName());
            }

            return builder.isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The container is left out of the hash because keys that are equal can still differ in
        // their container.
        return new HashCodeBuilder().append(getEntityName()).hashCode();
    }
}
