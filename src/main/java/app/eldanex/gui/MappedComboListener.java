/*
 * Maps the combo's selected item text through the value map and stores the result under one key in
 * the owner's settings. On real user events it then updates the owner's controls, validates its
 * input and notifies of the change.
 */
package app.eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MappedComboListener extends SelectionAdapter {

    final QueryState host;
    final Map valueMap;
    final String settingKey;
    final MappedCombo field;

    MappedComboListener(MappedCombo field, QueryState host, Map valueMap, String settingKey) {
        this.field = field;
        this.host = host;
        this.valueMap = valueMap;
        this.settingKey = settingKey;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (field.combo.isDisposed()) {
            return;
        }
        int index = field.combo.getSelectionIndex();
        Object value = valueMap.get(field.combo.getItems()[index]);
        // A null or empty-string value removes the key instead of storing it, e.g. an item mapped
        // to "" clears the setting.
        if (value != null && !"".equals(value)) {
            field.owner.settings.put(settingKey, value);
        } else {
            field.owner.settings.remove(settingKey);
        }
        // A null event comes from the refresher in MappedCombo; that path only syncs the setting
        // and does not fire the owner's update, validate or notify steps.
        if (e != null) {
            field.owner.updateControls();
            field.owner.validateInput();
            field.owner.notifyChanged();
        }
    }
}
