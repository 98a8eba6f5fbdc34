package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import t3.utils.sqlexport.model.MongoType;

/**
 * Applies a masking tree to documents as the driver reads them (org.bson.Document, nested maps and
 * lists), changing them in place. A field is matched by name below its parent; its value is masked
 * by the mapping of the value's own type, so a field holding numbers and texts masks each kind
 * the way it was configured.
 */
class DocumentMasker {

    private final MaskingField root;

    private final Random random;

    DocumentMasker(MaskingField root, Random random) {
        this.root = root;
        this.random = random;
    }

    /** Masks the document's fields as the tree below the root says. */
    void mask(Map<String, Object> document) {
        maskMembers(document, root);
    }

    private void maskMembers(Map<String, Object> object, MaskingField owner) {
        for (MaskingField child : fieldsBelow(owner, false)) {
            String name = child.getMongoField().getName();
            if (object.containsKey(name)) {
                Object masked = maskValue(object.get(name), child);
                if (masked == MaskingMethod.REMOVED) {
                    object.remove(name);
                } else {
                    object.put(name, masked);
                }
            }
        }
    }

    /**
     * The value masked by the field's mapping for its type; below an object or array that is not
     * masked as a whole, the sub-fields and indices are masked in turn.
     */
    private Object maskValue(Object value, MaskingField field) {
        Optional<MappingAction> mapping = field.findMapping(MongoType.of(value).getFieldType());
        Object masked = value;
        if (mapping.isPresent() && mapping.get().getMaskingMethod() != MaskingMethod.NOT_MASKED) {
            masked = mapping.get().mask(value, random);
        }
        if (masked instanceof Map && !field.isIgnoringChildren()) {
            maskMembers((Map<String, Object>) masked, field);
        } else if (masked instanceof List && !field.isIgnoringIndices()) {
            maskElements((List<Object>) masked, field);
        }
        return masked;
    }

    /**
     * An index field named by a number masks that element only; any other index field describes
     * every element of the array.
     */
    private void maskElements(List<Object> elements, MaskingField owner) {
        for (MaskingField index : fieldsBelow(owner, true)) {
            Integer position = position(index.getMongoField().getName());
            for (int i = 0; i < elements.size(); i++) {
                if (position == null || position == i) {
                    elements.set(i, maskValue(elements.get(i), index));
                }
            }
        }
        // Excluded elements go once every index field has been applied, so positions stay as configured.
        elements.removeIf(element -> element == MaskingMethod.REMOVED);
    }

    private static Integer position(String name) {
        if (name == null) {
            return null;
        }
        String digits = name.replace("[", "").replace("]", "");
        try {
            return Integer.valueOf(digits);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The sub-fields (indices false) or index fields (true) of a field, through its virtual nodes. */
    private static List<MaskingField> fieldsBelow(MaskingField owner, boolean indices) {
        List<MaskingField> found = new java.util.ArrayList<>();
        for (StageNode node : owner.getChildren()) {
            if (node instanceof VirtualNode) {
                boolean isIndices = ((VirtualNode) node).getVirtualType() == VirtualNodeKind.VIRTUAL_INDICES;
                if (isIndices == indices) {
                    node.getChildren().forEach(child -> found.add((MaskingField) child));
                }
            } else if (node instanceof MaskingField && !indices) {
                found.add((MaskingField) node);
            }
        }
        return found;
    }
}
