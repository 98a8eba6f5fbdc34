/*
 * Bundles a value and its key with a codec and an optional callback; the fields are
 * package-visible and only the constructors set them.
 */
package app.utils.uuid;

import app.utils.document.DocumentField2;
import app.utils.document.FieldContainer;

class KeyedRef {

    FieldContainer codec;
    DocumentField2 callback;

    Object value;
    String key;

    KeyedRef (FieldContainer codec, Object value, String key, DocumentField2 callback) {
        this.codec = codec;
        this.value = value;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Leaves callback null.
     */
    KeyedRef (FieldContainer codec, Object value, String key) {
        this.codec = codec;
        this.value = value;
        this.key = key;
    }
}
