/*
 * Wraps a double with a tolerance so that document comparison can treat nearby floats as
 * equivalent.
 */
package app.utils.uuid.bson;

import t3.utils.DoubleMath;

public class ApproximateDouble implements Equivalent {

    private double value;
    private double tolerance;

    public ApproximateDouble(double value, double tolerance) {
        this.value = value;
        this.tolerance = tolerance;
    }

    @Override
    public boolean isEquivalentTo(Equivalent other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ApproximateDouble)) {
            return false;
        }

        final ApproximateDouble e = (ApproximateDouble) other;

        // Uses only this object's tolerance, so the result can depend on which side is the
        // receiver.
        return DoubleMath.fuzzyEquals(this.value, e.value, tolerance);
    }
}
