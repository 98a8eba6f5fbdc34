package t3.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Helpers the data masking views share: the saved form of a field, label shortening and the
 * labelled rows of the masking method panels.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** The saved form of a field: its name and the names of its types. */
    public static Map writeField(MongoField field) {
        if (field == null) {
            return null;
        }
        Map map = new HashMap();
        map.put("name", field.getName());
        List<String> types = new ArrayList<>();
        for (MongoType type : field.getTypes()) {
            types.add(type.getFieldType().name());
        }
        map.put("types", types);
        return map;
    }

    /** Reads what {@link #writeField(MongoField)} wrote; null for a null map. */
    public static MongoField readField(Map map) {
        if (map == null) {
            return null;
        }
        List<MongoType> types = new ArrayList<>();
        Object saved = map.get("types");
        if (saved instanceof List) {
            for (Object name : (List) saved) {
                types.add(new MongoType(FieldType.valueOf((String) name)));
            }
        }
        return new MongoField((String) map.get("name"), types);
    }

    /** Cuts a text to at most max characters, ending it with "..." when cut. */
    public static String abbreviate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * A row of a settings panel: the label, then the control the factory builds in the row. The row
     * spans both columns of a two-column panel and is returned, so a caller may stack rows.
     */
    public static Composite addRow(Composite parent, String label, Function<Composite, Control> factory) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).build());
        row.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());
        Label text = new Label(row, SWT.NONE);
        text.setText(label);
        text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSizeHint(150, -1).build());
        factory.apply(row);
        return row;
    }

    /** Same as {@link #addRow(Composite, String, Function)}. */
    public static Composite createLabeled(Composite parent, String label, Function<Composite, Control> factory) {
        return addRow(parent, label, factory);
    }

    /** Same as {@link #addRow(Composite, String, Function)}. */
    public static Composite createLabeledControl(Composite parent, String label, Function<Composite, Control> factory) {
        return addRow(parent, label, factory);
    }
}
