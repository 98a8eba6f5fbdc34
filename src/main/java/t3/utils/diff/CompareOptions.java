package t3.utils.diff;

/**
 * How two documents are compared: with strict types a number 1 and a number 1.0 (or an Int32 and
 * an Int64 of the same value) differ; without, equal numbers match whatever their BSON type.
 */
public class CompareOptions {

    private final boolean strictTypes;

    public CompareOptions(boolean strictTypes) {
        this.strictTypes = strictTypes;
    }

    public boolean isStrictTypes() {
        return strictTypes;
    }
}
