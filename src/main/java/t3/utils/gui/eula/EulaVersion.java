package t3.utils.gui.eula;

/**
 * A version of the end user licence agreement, named by its id; acceptances are stored under the
 * id (its string form).
 */
public final class EulaVersion {

    private final String id;

    EulaVersion(String id) {
        this.id = id;
    }

    /** Whether the registry knows this version, so that an acceptance of it counts. */
    public boolean isRecognized() {
        return EulaRegistry.getInstance().isKnown(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EulaVersion version && version.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
