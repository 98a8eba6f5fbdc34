/*
 * Tab descriptor with three columns and the type key "IndexHintComposite"; its layout is a new
 * ComboOwner bound to this descriptor and the given StateStore.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class IndexHintComposite extends BaseTabDescriptor {

    public IndexHintComposite()
    {
    }

    public IndexHintComposite(final Map controlMap)
    {
        super(controlMap);
    }

    @Override
    public int getColumns()
    {
        return 3;
    }

    @Override
    public String getType()
    {
        return "IndexHintComposite";
    }
    public ComboOwner createHintEditor(final StateStore state)
    {
        return new ComboOwner(this, state);
    }

    @Override
    public TabLayoutData createLayout(StateStore state)
    {
        // Delegates to createHintEditor, so each call builds a new ComboOwner.
        return createHintEditor(state);
    }
}
