package t3.utils.gui.preferences.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.galtator.ui.GaltaTorUtil;
import t3.utils.gui.common.limits.RetentionPolicy;
import t3.utils.gui.common.limits.SizeLimit;
import t3.utils.gui.dialogs.preferences.PreferencePage;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.properties.AppSettings;
import t3.utils.properties.PropertyStore;
import t3.utils.swt.LayoutBuilder;

/**
 * The Collection History page: whether changes to documents are kept, and how much of the history
 * the purge leaves: up to a size ("5 GB") and for a time ("30 days"). A limit in use is checked as
 * the purge reads it; where the licence allows no history its switch stays off.
 */
public class CollectionHistoryPage extends PreferencePage {

    private static final String[] PERIOD_UNITS = { "days", "months" };

    Button enabled;
    SettingsPanel sizeLimited;
    Text sizeLimit;
    private GlobalOptionsPage dateLimited;
    private Text dateAmount;
    private Combo dateUnit;

    public CollectionHistoryPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        AppSettings settings = AppSettings.getInstance();
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.create().setColumns(3).setMargins(10, 10).build());
        enabled = new Button(container, SWT.CHECK);
        enabled.setText("Keep the history of changes to documents");
        enabled.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        enabled.setSelection(settings.isHistoryEnabled());
        enabled.setEnabled(GaltaTorUtil.isHistoryEnabled());

        sizeLimit = new Text(container, SWT.BORDER);
        sizeLimit.setText(settings.getHistorySizeLimit());
        sizeLimited = new SettingsPanel(container, "Limit the history to (e.g. 5 GB):", sizeLimit);
        sizeLimited.checkbox.moveAbove(sizeLimit);
        sizeLimited.setSelection(settings.isPurgeHistoryBySizeLimitEnabled());
        sizeLimit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        String[] period = settings.getHistoryDateLimit().trim().split("\\s+");
        dateAmount = new Text(container, SWT.BORDER);
        dateAmount.setText(period[0]);
        dateAmount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        dateUnit = new Combo(container, SWT.READ_ONLY);
        dateUnit.setItems(PERIOD_UNITS);
        dateUnit.select(period.length > 1 && period[1].toLowerCase().startsWith("month") ? 1 : 0);
        dateLimited = new GlobalOptionsPage(container, "Remove entries older than:", dateAmount, dateUnit);
        dateLimited.toggleButton.moveAbove(dateAmount);
        dateLimited.setToggleState(settings.isPurgeHistoryByDateLimitEnabled());
    }

    private String dateLimit() {
        return dateAmount.getText().trim() + " " + dateUnit.getText();
    }

    @Override
    public ValidationError validate() {
        try {
            if (sizeLimited.getSelection()) {
                SizeLimit.fromSetting(sizeLimit.getText());
            }
        } catch (IllegalArgumentException e) {
            return new ValidationError("Invalid History Size", "The size limit must be a whole number and a unit "
                    + "(B, KB, MB, GB or TB), e.g. 5 GB.", sizeLimit::setFocus);
        }
        try {
            if (dateLimited.getToggleState()) {
                RetentionPolicy.fromSetting(dateLimit());
            }
        } catch (IllegalArgumentException e) {
            return new ValidationError("Invalid History Period", "The period must be a whole number of days or months.",
                    dateAmount::setFocus);
        }
        return null;
    }

    @Override
    protected void loadValues() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void performOk() {
        PropertyStore draft = AppSettings.newDraft();
        if (enabled.isEnabled()) {
            draft.putBoolean(AppSettings.HISTORY_ENABLED, enabled.getSelection());
        }
        draft.putBoolean(AppSettings.HISTORY_PURGE_BY_SIZE, sizeLimited.getSelection());
        if (sizeLimited.getSelection()) {
            draft.put(AppSettings.HISTORY_SIZE_LIMIT, sizeLimit.getText().trim());
        }
        draft.putBoolean(AppSettings.HISTORY_PURGE_BY_DATE, dateLimited.getToggleState());
        if (dateLimited.getToggleState()) {
            draft.put(AppSettings.HISTORY_DATE_LIMIT, dateLimit());
        }
        AppSettings.getInstance().applyDraft(draft);
    }
}
