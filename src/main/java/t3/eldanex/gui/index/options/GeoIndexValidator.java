package t3.eldanex.gui.index.options;

import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

/**
 * Checks the geospatial index options: the 2d range and precision, the 2dsphere version and the
 * geoHaystack bucket size.
 */
public final class GeoIndexValidator {

    private GeoIndexValidator() {
    }

    public static Optional<String> validate(DocumentField options) {
        if (options == null) {
            return Optional.empty();
        }
        DocumentField2 min = options.getField("min");
        DocumentField2 max = options.getField("max");
        if (min != null && !(min.getValue() instanceof Number) || max != null && !(max.getValue() instanceof Number)) {
            return Optional.of("The values of \"min\" and \"max\" must be numbers.");
        }
        if (min != null && max != null && ((Number) min.getValue()).doubleValue() >= ((Number) max.getValue()).doubleValue()) {
            return Optional.of("The value of \"min\" must be lower than the value of \"max\".");
        }
        DocumentField2 bits = options.getField("bits");
        if (bits != null && !(bits.getValue() instanceof Integer && (Integer) bits.getValue() >= 1 && (Integer) bits.getValue() <= 32)) {
            return Optional.of("The value of \"bits\" must be a whole number from 1 to 32.");
        }
        DocumentField2 sphere = options.getField("2dsphereIndexVersion");
        if (sphere != null && !(sphere.getValue() instanceof Integer && (Integer) sphere.getValue() >= 1 && (Integer) sphere.getValue() <= 3)) {
            return Optional.of("The value of \"2dsphereIndexVersion\" must be 1, 2 or 3.");
        }
        DocumentField2 bucket = options.getField("bucketSize");
        if (bucket != null && !(bucket.getValue() instanceof Number && ((Number) bucket.getValue()).doubleValue() > 0)) {
            return Optional.of("The value of \"bucketSize\" must be a number greater than 0.");
        }
        return Optional.empty();
    }
}
