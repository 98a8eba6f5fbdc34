package dbtool.utils.export;

/**
 * Base for export destinations, each wrapping one target object. Two destinations are equal only
 * when they are of the same class and their targets are equal or both null, and hashCode follows
 * the target, using 0 for null.
 */
public abstract class ExportDestination {
    protected final Object target;

    protected ExportDestination(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public String toString() {
        // A null target makes this throw, while equals and hashCode accept null.
        return target.toString();
    }

    public String getDisplayName() {
        return toString();
    }
    
    public abstract void appendInfo(StringBuilder sb);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportDestination that = (ExportDestination) o;
        return target != null ? target.equals(that.target) : that.target == null;
    }

    @Override
    public int hashCode() {
        return target != null ? target.hashCode() : 0;
    }
}
