package t3.eldanex.gui.index2;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.tree.IndexModel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;

/**
 * What the index dialog's option tabs share: a two-column form whose widgets write straight into
 * the context's model and notify the dialog, except while the form is being filled from the model.
 */
abstract class IndexOptionsForm {

    protected IndexDialogContext context;
    protected Composite form;
    protected boolean updating;

    /** Builds the form; the widgets are disabled in a read-only dialog. */
    public Composite createContents(final IndexDialogContext context, Composite parent) {
        this.context = context;
        updating = true;
        form = new Composite(parent, SWT.NONE);
        form.setLayout(LayoutBuilder.create().setNumColumns(2).setMargins(10, 10).setSpacing(8, 6).build());
        form.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        createFields(form);
        if (context.getModel() != null) {
            populate(context.getModel());
        }
        updating = false;
        return form;
    }

    protected abstract void createFields(Composite parent);

    /** Shows the model's values. */
    public final void populate(IndexModel model) {
        boolean was = updating;
        updating = true;
        try {
            show(model);
        } finally {
            updating = was;
        }
    }

    protected abstract void show(IndexModel model);

    /** A check box for a true-or-absent option; with a null option the caller writes the value. */
    protected final Button checkBox(Composite parent, String text, String option) {
        Button b = new Button(parent, SWT.CHECK);
        b.setText(text);
        b.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        b.setEnabled(!context.isReadOnly());
        if (option != null) {
            b.addListener(SWT.Selection, e -> changed(option, b.getSelection() ? Boolean.TRUE : null));
        }
        return b;
    }

    protected final Text text(Composite parent, String label, Runnable onChange) {
        new Label(parent, SWT.NONE).setText(label);
        Text t = WidgetFactory2.textFactory.create(parent);
        t.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        t.setEditable(!context.isReadOnly());
        t.addModifyListener(e -> {
            if (!updating) {
                onChange.run();
            }
        });
        return t;
    }

    protected final Combo combo(Composite parent, String label, String[] items, Runnable onChange) {
        new Label(parent, SWT.NONE).setText(label);
        Combo c = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        c.setItems(items);
        c.setEnabled(!context.isReadOnly());
        c.addListener(SWT.Selection, e -> {
            if (!updating) {
                onChange.run();
            }
        });
        return c;
    }

    /** Writes one option into the model and tells the dialog. */
    protected final void changed(String option, Object value) {
        if (updating || context.getModel() == null) {
            return;
        }
        context.getModel().setOption(option, value);
        context.notifyChanged();
    }

    protected static void select(Button b, Object value) {
        b.setSelection(Boolean.TRUE.equals(value));
    }

    protected static void show(Text t, Object value) {
        t.setText(value == null ? "" : value instanceof Document d ? d.toJson() : String.valueOf(value));
    }

    /** Blank text is no value; text that is not a whole number is kept as text for validate(). */
    protected static Object integerOf(Text t) {
        String s = t.getText().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /** Blank text is no value; text that does not parse as a JSON document is kept as text. */
    protected static Object documentOf(Text t) {
        String s = t.getText().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Document.parse(s);
        } catch (RuntimeException e) {
            return s;
        }
    }
}
