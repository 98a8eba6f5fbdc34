package app.utils.uuid.bson;

/**
 * An object that can compare its equivalence to another object whether
 * they have the same content. This is used in the BSON comparator to produce
 * "semantic equivalence" in comparisons where the ordinary equals method is
 * too strict, for example when two different floats are probably just
 * different rounding mode results for the same value.
 */
public interface Equivalent {
    /**
     * Determines if the content of one object is behaviorally identical to another.
     */
    public boolean isEquivalentTo(Equivalent other);
}
