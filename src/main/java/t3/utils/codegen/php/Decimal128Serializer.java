/*
 * Writes a Decimal128 as new Decimal128('...') built from its string form, which keeps the exact
 * decimal digits instead of passing through a double, and adds the Decimal128 class to the owner's
 * imports.
 */
package t3.utils.codegen.php;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class Decimal128Serializer extends BaseValueSerializer {
    final PhpSerializer owner;

    Decimal128Serializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Decimal128 numberValue = (Decimal128) value;
        owner.addImport("MongoDB\\BSON\\Decimal128");
        appendText(ln, "new Decimal128(" + PhpSerializer.quoteString(numberValue.toString()) + ")");
    }
}
