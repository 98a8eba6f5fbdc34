/*
 * Builds a label and a combo whose items are the keys of a given map, in the map's iteration
 * order. A MappedComboListener keeps one setting in the owner's settings in step with the
 * selection. A refresher stored in the owner's refreshers, and also run once here, reselects the
 * item whose mapped value equals the stored setting.
 */
package app.eldanex.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;

final class MappedCombo {

    private final Label label;
    final Combo combo;
    final String optionKey;
    final QueryState owner;

    MappedCombo(QueryState owner, Composite composite, String labelText, final String settingKey, final Map options, String optionKey) {
        this.owner = owner;
        this.optionKey = optionKey;
        label = new Label(composite, SWT.NONE);
        label.setText(labelText);
        combo = (Combo) WidgetFactory2.DEFAULT.createCombo(composite);
        
        combo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        options.forEach((k,v) -> combo.add((String)k));
        MappedComboListener listener = new MappedComboListener(this,owner, options, settingKey);
        combo.addSelectionListener(listener);
        combo.addFocusListener(new FocusListenerAdapter(this, owner));
        Runnable r = () -> {
            // selects the item mapped to the stored value, or the first item
            Object value = owner.settings.get(settingKey);            
            // Values are compared with Objects.equals, so a missing setting (null) matches a key
            // mapped to null. When several keys map to the same value, the first one in map order
            // wins.
            int index = ((Map<String, Object>) options).entrySet().stream().filter(x -> Objects.equals(x.getValue(), value)).map(x -> (String)x.getKey()).findFirst()
                    .map(x -> Lists.newArrayList(combo.getItems()).indexOf(x)).orElse(0);
            combo.select(index);
            // Passes a null event, so the listener only writes the setting back and skips the
            // owner's update, validate and notify calls.
            listener.widgetSelected(null);

        };
        owner.refreshers.add(r);
        r.run();
    }

    void setEnabled(boolean flag) {
        combo.setEnabled(flag);
    }

    int getSelectionIndex() {
        return combo.getSelectionIndex();
    }
}
