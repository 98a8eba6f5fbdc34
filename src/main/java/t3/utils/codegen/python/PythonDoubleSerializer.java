package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a double; NaN and the infinities have no Python literal and are written as float("nan"),
 * float("inf") and float("-inf").
 */
class PythonDoubleSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonDoubleSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Double number = (Double) value;
        if (number.isNaN()) {
            append(buf, "float(\"nan\")");
        } else if (number.isInfinite()) {
            append(buf, number > 0 ? "float(\"inf\")" : "float(\"-inf\")");
        } else {
            append(buf, number.toString());
        }
    }
}
